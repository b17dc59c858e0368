#!/usr/bin/env bash
# STAND-IN do banco de sessoes dos portais: instala (se preciso) e sobe o PostgreSQL do
# Debian nesta maquina, cria o usuario/banco "portal" (senha "portal", guardada em md5, que o
# driver JDBC do stand-in aceita) e carrega stubs/sessao.sql (tabela, procedures e sessoes de
# exemplo). Roda como root; pode ser repetido (recarrega o script).
set -euo pipefail
cd "$(dirname "$0")"

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
ver=$(ls /etc/postgresql | sort -n | tail -1)
hba=/etc/postgresql/$ver/main/pg_hba.conf
for addr in ::1/128 127.0.0.1/32; do
    grep -q "^host all portal $addr md5" "$hba" || sed -i "1i host all portal $addr md5" "$hba"
done
pg_ctlcluster "$ver" main start 2>/dev/null || pg_ctlcluster "$ver" main reload

su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
SET password_encryption = 'md5';
DO $$ BEGIN
    IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'portal') THEN
        CREATE ROLE portal LOGIN;
    END IF;
END $$;
ALTER ROLE portal PASSWORD 'portal';
SQL
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname = 'portal'\"" | grep -q 1 \
    || su postgres -c "createdb -O portal portal"

PGPASSWORD=portal psql -h localhost -U portal -d portal -q -v ON_ERROR_STOP=1 -f sessao.sql
echo "banco de sessoes pronto: jdbc:postgresql://localhost:5432/portal (portal/portal)"
