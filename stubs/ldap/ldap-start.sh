#!/usr/bin/env bash
# STAND-IN dos servidores LDAP dos portais: sobe o servidor LDAP em memoria do UnboundID
# (com.unboundid:unboundid-ldapsdk, Maven Central) na porta 10389 desta maquina, com as duas
# raizes de diretorio.ldif e o usuario administrativo cn=root / secret que
# properties/config.properties usa. Fica em primeiro plano (Ctrl+C encerra).
set -euo pipefail
cd "$(dirname "$0")"
jar=$HOME/.m2/repository/com/unboundid/unboundid-ldapsdk/7.0.6/unboundid-ldapsdk-7.0.6.jar
[ -f "$jar" ] || mvn -B -q dependency:get -Dartifact=com.unboundid:unboundid-ldapsdk:7.0.6
exec java -cp "$jar" com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
    --port "${LDAP_PORT:-10389}" --baseDN o=exampleorg,c=br --baseDN o=portoseguro,dc=com,c=br \
    --additionalBindDN cn=root --additionalBindPassword secret --ldifFile diretorio.ldif
