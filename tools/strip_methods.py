#!/usr/bin/env python3
"""strip_methods.py JAR OUTDIR NAME:DESCRIPTOR CLASS...

Copies the classes out of JAR into OUTDIR without the methods named. The build compiles against
android-all, which holds the framework's hidden methods as well; Context.getUser() (a UserHandle)
clashes there with the app's own LookApplication.getUser() (a User), which the SDK the app was
written for did not show. javac reads these copies first; they are deleted after compiling."""
import os
import struct
import sys
import zipfile


def strip(data, drop):
    count = struct.unpack('>H', data[8:10])[0]
    utf8, pos, i = {}, 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            utf8[i] = data[pos + 3:pos + 3 + n].decode('utf-8', 'replace')
            pos += 3 + n
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        else:
            raise ValueError('constant pool tag %d' % tag)
        i += 1
    pos += 6
    pos += 2 + 2 * struct.unpack('>H', data[pos:pos + 2])[0]

    def members(pos):
        found = []
        n = struct.unpack('>H', data[pos:pos + 2])[0]
        pos += 2
        for _ in range(n):
            start = pos
            name, desc, attrs = struct.unpack('>HHH', data[pos + 2:pos + 8])
            pos += 8
            for _ in range(attrs):
                pos += 6 + struct.unpack('>I', data[pos + 2:pos + 6])[0]
            found.append((start, pos, utf8[name] + ':' + utf8[desc]))
        return pos, found

    pos, _ = members(pos)
    methods_at = pos
    end, methods = members(pos)
    keep = [m for m in methods if m[2] not in drop]
    body = b''.join(data[s:e] for s, e, _ in keep)
    return data[:methods_at] + struct.pack('>H', len(keep)) + body + data[end:]


def main(jar, outdir, method, *classes):
    with zipfile.ZipFile(jar) as z:
        for cls in classes:
            path = cls.replace('.', '/') + '.class'
            target = os.path.join(outdir, path)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, 'wb') as f:
                f.write(strip(z.read(path), {method}))


if __name__ == '__main__':
    main(*sys.argv[1:])
