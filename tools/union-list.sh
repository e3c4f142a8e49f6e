#!/usr/bin/env bash
# Resolves a merge conflict in a list file (build-sources.txt): keeps the lines of both sides, sorted.
f=${1:-build-sources.txt}
{ head -1 "$f"; git show :2:"$f" :3:"$f" 2>/dev/null | grep -v '^#' | sort -u; } > "$f.new" && mv "$f.new" "$f" && git add "$f"
