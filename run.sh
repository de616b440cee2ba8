#!/usr/bin/env bash
# bash run.sh test   builds the app and runs its Robolectric tests
# bash run.sh start  starts the chat server and the back-end stand-in, launches the app's launcher
#                    activity under Robolectric, prints the texts on its screen and writes
#                    target/screen.png
set -e
cd "$(dirname "$0")"
if command -v prosody >/dev/null && ! (exec 3<>/dev/tcp/127.0.0.1/9090) 2>/dev/null; then
    mkdir -p target/prosody
    prosody --config stubs/prosody/prosody.cfg.lua > target/prosody/prosody.out 2>&1 &
    for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/9090) 2>/dev/null && break; sleep 0.2; done
fi
case "${1:-test}" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false ;;
    *) echo "usage: bash run.sh test|start" >&2; exit 2 ;;
esac
