#!/usr/bin/env bash
# Starts what the app needs on this machine: PostgreSQL (with a "parse" role and database) and
# the backend (stubs/server) on 127.0.0.1:1337. The backend's pid goes to $BACKEND_PID_FILE.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
pid_file="${BACKEND_PID_FILE:-/tmp/imagenscomfrases-backend.pid}"

service postgresql start >/dev/null
for i in $(seq 1 30); do su postgres -c "pg_isready -q" && break; sleep 1; done
if ! su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1; then
  su postgres -c "psql -qc \"CREATE ROLE parse LOGIN SUPERUSER PASSWORD 'parse'\""
fi
if ! su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='parse'\"" | grep -q 1; then
  su postgres -c "createdb -O parse parse"
fi

[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund)
(cd "$here" && exec node index.js) > "${BACKEND_LOG:-/tmp/imagenscomfrases-backend.log}" 2>&1 &
echo $! > "$pid_file"
for i in $(seq 1 60); do
  curl -s -o /dev/null -X POST -H "X-Parse-Application-Id: imagenscomfrases" \
    -H "X-Parse-Client-Key: imagenscomfrases-client" http://127.0.0.1:1337/parse/functions/serverTime && exit 0
  sleep 1
done
echo "backend did not start" >&2
exit 1
