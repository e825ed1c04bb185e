#!/usr/bin/env python3
"""Writes res/values/public.xml for aapt: each resource that the app's res (or an AAR's) defines
and that the id classes in com.rensario.encchat.app name keeps the number those classes give it.
usage: public.py <id-class folder> <out public.xml> <res folder>..."""
import os, re, sys
from xml.sax.saxutils import quoteattr

CLASSES = {"AttrIds": "attr", "DrawableIds": "drawable", "LayoutResources": "layout", "AnimIds": "anim",
           "AccountResourceIds": "xml", "RawResources": "raw", "StringResources": "string",
           "ArrayIds": "array", "DimenResources": "dimen", "BoolIds": "bool", "ColorIds": "color",
           "IntegerResources": "integer", "UiResourceIds": "style", "ViewIds": "id", "IdResources": "menu"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "style": "style", "attr": "attr", "string-array": "array", "integer-array": "array",
              "array": "array", "declare-styleable": None, "drawable": "drawable", "item": None}


def defined(res_dirs):
    found = {}
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for sub in os.listdir(res):
            kind = sub.split("-")[0]
            folder = os.path.join(res, sub)
            for name in os.listdir(folder):
                path = os.path.join(folder, name)
                text = open(path, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
                if kind == "values":
                    for tag, rname in re.findall(r"<([a-z-]+)\s[^>]*?name=\"([^\"]+)\"", text):
                        if tag == "item":
                            m = re.search(r'<item\s[^>]*name="%s"[^>]*type="([a-z]+)"' % re.escape(rname), text)
                            if m:
                                found.setdefault(m.group(1), set()).add(rname)
                        elif VALUE_TAGS.get(tag):
                            found.setdefault(VALUE_TAGS[tag], set()).add(rname)
                    for attr in re.findall(r"<attr\s[^>]*?name=\"([^\":]+)\"", text):
                        found.setdefault("attr", set()).add(attr)
                else:
                    found.setdefault(kind, set()).add(name.split(".")[0])
                for rid in re.findall(r"@\+id/([A-Za-z0-9_]+)", text):
                    found.setdefault("id", set()).add(rid)
    return found


def main():
    src, out, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
    have = defined(res_dirs)
    lines = []
    for cls, kind in CLASSES.items():
        path = os.path.join(src, cls + ".java")
        if not os.path.exists(path):
            continue
        names = {n.replace(".", "_"): n for n in have.get(kind, ())}
        for name, value in re.findall(r"int\s+(\w+)\s*=\s*(\d+)\s*;", open(path, encoding="utf-8").read()):
            if name in names:
                if kind == "id":
                    lines.append('  <item type="id" name=%s/>' % quoteattr(names[name]))
                lines.append('  <public type="%s" name=%s id="0x%08x"/>' % (kind, quoteattr(names[name]), int(value)))
    with open(out, "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(lines))


main()
