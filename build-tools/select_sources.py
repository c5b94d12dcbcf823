#!/usr/bin/env python3
"""Copies the sources that build into one folder: select_sources.py EXCLUDED OUT SRC...

EXCLUDED lists, one a line, the files (paths relative to the project folder, the
working directory, or glob patterns such as src/main/java/app/coroutines/*) that stay
in the repository and out of the build; '#' starts a comment. The README says why each is out. javac and kotlinc
read OUT, so an excluded file can't come back in through -sourcepath.
"""
import fnmatch, os, shutil, sys

excluded_file, out, *srcs = sys.argv[1:]
patterns = []
for line in open(excluded_file, encoding="utf-8"):
    line = line.split("#", 1)[0].strip()
    if line:
        patterns.append(line)
shutil.rmtree(out, ignore_errors=True)
for src in srcs:
    for root, _, files in os.walk(src):
        for f in files:
            if not f.endswith((".java", ".kt")):
                continue
            rel = os.path.relpath(os.path.join(root, f), src)
            if any(fnmatch.fnmatch(os.path.relpath(os.path.join(root, f)), p) for p in patterns):
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            shutil.copyfile(os.path.join(root, f), os.path.join(out, rel))
