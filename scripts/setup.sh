#!/usr/bin/env bash
# Installs the Debian packages the build needs (aapt, framework-res.apk for aapt, chrony) and starts
# chrony as the NTP server on 127.0.0.1:123 that the app's clock sync asks when app.server is set.
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v chronyd >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res chrony >/dev/null
fi
if ! pgrep -x chronyd >/dev/null; then
    conf=$(mktemp)
    printf '%s\n' 'port 123' 'bindaddress 127.0.0.1' 'allow 127.0.0.1' 'local stratum 10' 'cmdport 0' \
        "pidfile ${conf}.pid" > "$conf"
    chronyd -x -f "$conf"
fi
