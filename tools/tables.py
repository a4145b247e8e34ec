#!/usr/bin/env python3
"""Builds each table src/main/assets/**/NAME.dat (or a script's N.spt) from its readable source
NAME.dat.txt (N.spt.txt) beside it.

A source line holds the cells of one row, separated by spaces or commas; text after '#' is a
comment and blank lines are skipped. Short rows are padded with zeros to the widest row. The .dat
file is the IntTable format: big-endian 16-bit row count, column count, then the cells as unsigned
16-bit values.
"""
import pathlib
import struct
import sys

root = pathlib.Path(__file__).resolve().parent.parent / 'src' / 'main' / 'assets'
for source in sorted(list(root.rglob('*.dat.txt')) + list(root.rglob('*.spt.txt'))):
    rows = []
    for line in source.read_text(encoding='utf-8').splitlines():
        line = line.split('#', 1)[0].replace(',', ' ').split()
        if line:
            rows.append([int(cell) for cell in line])
    if not rows:
        continue
    columns = max(len(row) for row in rows)
    out = struct.pack('>HH', len(rows), columns)
    for row in rows:
        out += struct.pack('>%dH' % columns, *(row + [0] * (columns - len(row))))
    target = source.with_suffix('')
    target.write_bytes(out)
    print(target.relative_to(root), len(rows), 'x', columns, file=sys.stderr)
