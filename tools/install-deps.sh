#!/usr/bin/env bash
# Installs what a fresh Debian machine lacks for the build: Debian's aapt and the Android framework
# resources that aapt compiles against. Java 17 and Maven are expected on the machine.
set -euo pipefail
if command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
sudo=""
[ "$(id -u)" = 0 ] || sudo=sudo
$sudo apt-get update -q
$sudo apt-get install -y -q aapt android-framework-res
