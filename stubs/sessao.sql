-- STAND-IN do banco de sessoes dos portais (PostgreSQL no lugar do banco real, que nao
-- existe aqui): a tabela de sessoes e as seis procedures que RDBMSessionManager e
-- JdbcActor chamam, com os nomes, a ordem e os tipos de parametros declarados em
-- RDBMSessionManager.CorporativoStoredProcedure. Cada uma devolve o status na primeira
-- coluna do resultado: 0 = sessao valida (ou atualizada), 1 = invalida.
--   validar:   a sessao do usuario existe e nao expirou
--   atualizar: renova a validade da sessao ainda valida e grava programa/processo

DROP TABLE IF EXISTS sessao CASCADE;

CREATE TABLE sessao (
    usrtip    varchar(1)  NOT NULL,
    empcod    integer     NOT NULL DEFAULT 0,
    usrcod    integer     NOT NULL,
    sesnum    integer     NOT NULL,
    macsissgl varchar(20) NOT NULL DEFAULT '',
    validade  timestamp   NOT NULL,
    prgatl    varchar(10),
    pcsprc    varchar(10),
    PRIMARY KEY (usrtip, empcod, usrcod, sesnum)
);

-- Portal corporativo
CREATE OR REPLACE FUNCTION isssesittvld_new(usrtip varchar, empcod integer, usrcod varchar,
        sesnum integer, OUT w_status integer) AS $$
    SELECT CASE WHEN EXISTS (SELECT 1 FROM sessao s
                              WHERE s.usrtip = $1 AND s.empcod = $2 AND s.usrcod = $3::integer
                                AND s.sesnum = $4 AND s.validade > now())
                THEN 0 ELSE 1 END
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION isssesittatz(usrtip varchar, empcod integer, usrcod varchar,
        sesnum integer, prgatl varchar, pcsprc varchar, var1 varchar, var2 varchar,
        var3 varchar, var4 varchar, OUT w_status integer) AS $$
    WITH atz AS (
        UPDATE sessao s SET validade = now() + interval '30 minutes', prgatl = $5, pcsprc = $6
         WHERE s.usrtip = $1 AND s.empcod = $2 AND s.usrcod = $3::integer
           AND s.sesnum = $4 AND s.validade > now()
        RETURNING 1)
    SELECT CASE WHEN EXISTS (SELECT 1 FROM atz) THEN 0 ELSE 1 END
$$ LANGUAGE sql;

-- Portal Corretor Online
CREATE OR REPLACE FUNCTION isssessaovalida(usrtip varchar, usrcod integer, sesnum integer,
        OUT w_status integer) AS $$
    SELECT CASE WHEN EXISTS (SELECT 1 FROM sessao s
                              WHERE s.usrtip = $1 AND s.usrcod = $2 AND s.sesnum = $3
                                AND s.validade > now())
                THEN 0 ELSE 1 END
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION isssessaoatualiza(usrtip varchar, usrcod integer, sesnum integer,
        prod varchar, serv varchar, prgatl varchar, pcsprc varchar, var5 varchar,
        var1 varchar, var2 varchar, var3 varchar, var4 varchar, OUT w_status integer) AS $$
    WITH atz AS (
        UPDATE sessao s SET validade = now() + interval '30 minutes', prgatl = $6, pcsprc = $7
         WHERE s.usrtip = $1 AND s.usrcod = $2 AND s.sesnum = $3 AND s.validade > now()
        RETURNING 1)
    SELECT CASE WHEN EXISTS (SELECT 1 FROM atz) THEN 0 ELSE 1 END
$$ LANGUAGE sql;

-- Portal de negocios
CREATE OR REPLACE FUNCTION isssesextvld(usrtip varchar, usrcod integer, sesnum integer,
        macsissgl varchar, OUT w_status integer) AS $$
    SELECT CASE WHEN EXISTS (SELECT 1 FROM sessao s
                              WHERE s.usrtip = $1 AND s.usrcod = $2 AND s.sesnum = $3
                                AND s.macsissgl = $4 AND s.validade > now())
                THEN 0 ELSE 1 END
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION isssesextatz(usrtip varchar, usrcod integer, sesnum integer,
        macsissgl varchar, prgatl varchar, pcsprc varchar, var1 varchar, var2 varchar,
        var3 varchar, var4 varchar, OUT w_status integer) AS $$
    WITH atz AS (
        UPDATE sessao s SET validade = now() + interval '30 minutes', prgatl = $5, pcsprc = $6
         WHERE s.usrtip = $1 AND s.usrcod = $2 AND s.sesnum = $3 AND s.macsissgl = $4
           AND s.validade > now()
        RETURNING 1)
    SELECT CASE WHEN EXISTS (SELECT 1 FROM atz) THEN 0 ELSE 1 END
$$ LANGUAGE sql;

-- Sessoes de exemplo (o login no portal e quem as cria), validas por um dia
INSERT INTO sessao (usrtip, empcod, usrcod, sesnum, macsissgl, validade) VALUES
    ('F', 3, 42, 1001, '', now() + interval '1 day'),
    ('F', 3, 43, 1002, '', now() + interval '1 day'),
    ('S', 0, 12345, 2002, '', now() + interval '1 day'),
    ('X', 0, 77, 3003, 'NEG', now() + interval '1 day');
