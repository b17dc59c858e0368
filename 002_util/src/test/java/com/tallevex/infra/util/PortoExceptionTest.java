/*
 * Tests that the exception types write to the log when they are built. Before each test a log4j
 * FileAppender named FILE is attached to the root logger, and after it the appender is closed and
 * removed. The file is then read to count what the constructors wrote. The cases check that the
 * cause is unwrapped through RemoteException and InvocationTargetException, that the user message
 * travels with that cause, that an exception whose cause was already logged is not logged again,
 * and that the level given to the constructor decides what is written.
 */
package com.tallevex.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * As exceções se registram no log ao serem criadas. O appender "FILE" do logger
 * raiz faz o papel do que um log4j.xml da aplicação declararia.
 */
public class PortoExceptionTest {

    private File arquivo = new File("target/porto-exception.log");
    private LogManager log;

    @Before
    public void appenderFile() throws Exception {
        // Deleted first because a FileAppender appends, so an earlier run's lines would skew the
        // counts.
        arquivo.delete();
        FileAppender file = new FileAppender(new PatternLayout("%p %m%n"), arquivo.getPath());
        file.setName("FILE");
        Logger.getRootLogger().addAppender(file);
        // This logger's output reaches the root FILE appender through log4j additivity.
        log = LogManager.getLog(PortoExceptionTest.class);
    }

    @After
    public void removerAppender() {
        // Closed before removal, so the file is flushed and released for the next test's delete.
        Logger.getRootLogger().getAppender("FILE").close();
        Logger.getRootLogger().removeAppender("FILE");
    }

    @Test
    public void servicoFalhaEChamadorRecebeCausaEMensagemDoUsuario() {
        UserMessageError mensagem = new UserMessageError();
        mensagem.addMessage("erro.cliente.inexistente");
        ServiceException servico = new ServiceException(mensagem, "cliente 42 inexistente", log);

        // Chain RemoteException → InvocationTargetException → servico: getCause must return
        // servico itself, skipping both wrappers, and the user message must be taken from it.
        PortoException chamador = new PortoException("ao consultar cliente",
            new RemoteException("remoto", new InvocationTargetException(servico)), log);

        assertSame(servico, chamador.getCause());
        assertSame(mensagem, chamador.getUserMessageError());
        String gravado = FileUtils.readFile(arquivo.getPath());
        // The service's message is written once, and the caller's own text never, because its
        // cause had already been logged.
        assertEquals(1, ocorrencias(gravado, "Origem: cliente 42 inexistente"));
        assertEquals(-1, gravado.indexOf("ao consultar cliente"));
    }

    @Test
    public void runtimeComCausaENivelDeLog() {
        IllegalStateException sql = new IllegalStateException("tabela CLIENTE travada");
        DAOException dao = new DAOException("ao gravar", sql, log);
        assertSame(sql, dao.getCause());
        // Without a LogManager, both constructors still keep the cause.
        assertSame(sql, new PortoRuntimeException("sem log", sql).getCause());
        assertSame(sql, new PortoRuntimeException(sql).getCause());

        UserMessageError outra = new UserMessageError();
        // Built at WARN around dao; the file must still hold a single "Origem:", so this wrapper
        // adds no second entry.
        ModelException modelo = new ModelException(outra, "modelo", dao, log, PortoException.NIVEL_LOG_WARN);
        assertSame(outra, modelo.getUserMessageError());
        // Given the DEBUG level, and expected to leave no trace in the file.
        new HelperException("so em debug", log, PortoException.NIVEL_LOG_DEBUG);

        String gravado = FileUtils.readFile(arquivo.getPath());
        // Expected layout: level, thread hash in brackets, a newline, the class name, then
        // "Origem: message - cause".
        assertTrue(gravado.startsWith("ERROR [" + Integer.toHexString(Thread.currentThread().hashCode())
            + "] \ncom.tallevex.infra.util.DAOException\nOrigem: ao gravar - java.lang.IllegalStateException: tabela CLIENTE travada"));
        assertEquals(1, ocorrencias(gravado, "Origem:"));
        assertEquals(-1, gravado.indexOf("so em debug"));
    }

    private static int ocorrencias(String texto, String trecho) {
        int n = 0;
        // The next search starts one past the last hit, so overlapping occurrences are counted
        // too.
        for (int i = texto.indexOf(trecho); i >= 0; i = texto.indexOf(trecho, i + 1)) {
            n++;
        }
        return n;
    }
}
