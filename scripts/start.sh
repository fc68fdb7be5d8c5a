#!/usr/bin/env bash
# Starts the app: AppActivity built by Robolectric (the Android host), against the replacement
# servers and the local NTP server, and prints what the game script is sent.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup.sh
mvn -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E '^\[(game call|CocosJS|Adjust|Firebase|Review|server)\]'
