#!/usr/bin/env bash
# Starts PostgreSQL (its data in .pgdata/, which git ignores) and the Parse server that keeps the
# recommendations, unless the server answers already. With --sample it also puts the recommendations
# of sample-recommendations.jsonl on the server when it holds none.
set -e
cd "$(dirname "$0")"
APP_ID=animenews   # as parse_app_id in src/main/res/values/strings.xml
MASTER_KEY=animenews-master
URL=http://localhost:1337/parse
PORT=5433
export PATH=/usr/lib/postgresql/15/bin:$PATH
[ -d node_modules ] || npm ci --no-audit --no-fund >/dev/null
# PostgreSQL runs as the postgres user, which must be able to reach its data folder.
runuser -u postgres -- test -x "$PWD" && DATA=$PWD/.pgdata || DATA=/tmp/animenews-pgdata
if ! curl -sf $URL/health >/dev/null; then
  if [ ! -d "$DATA/db" ]; then
    mkdir -p "$DATA/db" && chown -R postgres "$DATA"
    runuser -u postgres -- initdb -D "$DATA/db" -U postgres --auth=trust -E UTF8 >/dev/null
  fi
  runuser -u postgres -- pg_ctl -D "$DATA/db" status >/dev/null ||
    runuser -u postgres -- pg_ctl -D "$DATA/db" -l "$DATA/log" -w start \
      -o "-p $PORT -k $DATA -c listen_addresses=localhost" >/dev/null
  createdb -h localhost -p $PORT -U postgres animenews 2>/dev/null || true
  nohup node_modules/.bin/parse-server --appId $APP_ID --masterKey $MASTER_KEY --port 1337 \
    --databaseURI postgres://postgres@localhost:$PORT/animenews --serverURL $URL >"$DATA/parse.log" 2>&1 &
  for i in $(seq 60); do curl -sf $URL/health >/dev/null && break; sleep 1; done
fi
H=(-H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY")
if [ "$1" = --sample ] && curl -s "${H[@]}" "$URL/classes/Recommendations?limit=1" | grep -q '"results":\[\]'; then
  while read -r json; do
    curl -s "${H[@]}" -H 'Content-Type: application/json' -d "$json" $URL/classes/Recommendations >/dev/null
  done <sample-recommendations.jsonl
fi
