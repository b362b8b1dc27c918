#!/usr/bin/env bash
# Starts ChargeProfessional against the ALC 8500 stand-in (AlcDevice.java) on a virtual
# serial line made by socat, and stops socat and the stand-in when the program ends.
# Options are handed to the stand-in: --firmware <text> (default h2.05), --interval <s> (default 5).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
jar="$here/../../target/chargeprofessional-1.0.jar"
dir=$(mktemp -d)
socat pty,raw,echo=0,link="$dir/pc" pty,raw,echo=0,link="$dir/alc" &
socat_pid=$!
device_pid=
trap 'kill $device_pid $socat_pid 2>/dev/null; rm -rf "$dir"' EXIT
for _ in $(seq 50); do [ -e "$dir/alc" ] && [ -e "$dir/pc" ] && break; sleep 0.1; done
java "$here/AlcDevice.java" "$dir/alc" "$@" &
device_pid=$!
java -Dgnu.io.rxtx.SerialPorts="$dir/pc" -jar "$jar" "$dir/pc"
