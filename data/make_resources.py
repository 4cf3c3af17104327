#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources (Python 3, standard library).

Run from anywhere:  python3 data/make_resources.py
It (re)writes every file it knows and deletes nothing.

- Images: indexed-colour PNGs (IHDR, then PLTE straight away, since GameUtil.loadFilteredImage
  looks for PLTE from byte 33 and recolours it; tRNS makes index 0 transparent). A placeholder is
  transparent with a 1-pixel border whose colour comes from its path; strips and grids get a
  border per cell and cell i gets i+1 white dots, so rows and frames can be told apart.
- Animations: /ani/<name>.bin and the bank /b2 (133 entries), in Animation.java's layout.
- Music: /b3, short format-0 MIDI tracks.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# ---------------------------------------------------------------------------------------------
# UI images: (path, width, height, cell) - cell (w, h) for strips and grids, else None.
# Sizes follow the code that cuts them (see the notes); "rows" = drawn as height / rows.
UI = [
    # digit strips: loadBytes codes 0-15 (0 space, 1-10 digits, 11 '/', 12 '+', 13 '-', 14 ':', 15 '暴')
    ('/ui/shuzi.png', 208, 19, (13, 19)),       # cellSizes 0/5 cut 7x10, 4 cuts 13x19: 16 x 13 wide
    ('/ui/zhandoushuzi.png', 224, 14, (14, 14)),  # cellSizes 1: 16 glyphs of 14x14
    ('/ui/XUI_shuzi3.png', 96, 7, (6, 7)),      # cellSizes 2: 16 glyphs of 6x7
    ('/ui/shopnum.png', 112, 10, (7, 10)),      # cellSizes 3: 16 glyphs of 7x10
    # title and loading
    ('/ui/fengmian4.png', 96, 220, (96, 20)),   # title option strip: 11 rows
    ('/ui/load.png', 100, 40, None),
    # frames, corners, arrows
    ('/ui/m9.png', 29, 14, None),               # drawButton cuts (0,0,29,14)
    ('/ui/m25.png', 24, 20, (24, 10)),          # button caps: top and bottom halves
    ('/ui/jiantou.png', 18, 11, (9, 11)),       # arrows: left half up/down, right half left/right
    ('/ui/m14.png', 8, 10, None),               # small side arrow
    ('/ui/tip.png', 8, 10, None),               # side arrow of the 元宝 quantity picker
    ('/ui/m5.png', 130, 140, None),             # frame around the 120x129 slot background
    ('/ui/m69.png', 38, 25, None),              # half list row, mirrored 38 px on; rows 25 apart
    ('/ui/m44.png', 16, 16, (16, 8)),           # HP / MP labels: 2 rows
    ('/ui/shuxing.png', 20, 96, (20, 12)),      # attribute icons: 8 rows
    ('/ui/t28.png', 64, 78, (64, 13)),          # titles: 6 rows (one cut starts at y = 13)
    ('/ui/m21.png', 54, 24, None),              # half row ornament, mirrored beside itself
    ('/ui/m39.png', 120, 43, None),             # backdrop, stacked 3 times over 129 px
    ('/ui/m49.png', 10, 10, None),              # frame corner
    ('/ui/m47.png', 15, 15, None),              # panel corner (CORNER = 15)
    ('/ui/m48.png', 15, 15, None),              # panel top corner
    ('/ui/m26.png', 16, 14, None),              # selection cursor
    ('/ui/jifeidian.png', 64, 80, (64, 16)),    # offer labels: 5 rows (itemCategoryNames)
    ('/ui/m36.png', 10, 16, (10, 8)),           # scroll bar: arrow half, thumb half
    ('/ui/m74.png', 66, 40, (66, 20)),          # panel titles: 2 rows
    ('/ui/m33.png', 110, 56, None),             # description box
    ('/ui/m31.png', 110, 23, None),             # list bar, stacked 3 times
    ('/ui/m22.png', 52, 12, (52, 4)),           # HP / MP / EXP bars: 3 rows
    ('/ui/m16.png', 40, 14, None),              # HP label
    ('/ui/m18.png', 40, 14, None),              # MP label
    ('/ui/m19.png', 40, 14, None),              # EXP label
    ('/ui/m13.png', 56, 10, None),              # bar frame
    ('/ui/m24.png', 32, 180, (32, 12)),         # stat labels: 15 rows
    ('/ui/m41.png', 6, 6, None),                # box corner (box edges drawn 6 px past it)
    ('/ui/t29.png', 48, 24, (12, 24)),          # equipment kinds: 4 columns
    ('/ui/m67.png', 64, 112, (64, 16)),         # menu tab titles: 7 rows
    ('/ui/m2.png', 56, 20, None),               # top banner half
    ('/ui/m6.png', 44, 30, None),               # top side piece
    ('/ui/m20.png', 80, 84, None),              # panel quarter, drawn 4 times mirrored
    ('/ui/m1.png', 32, 27, None),               # bottom corner ornament
    ('/ui/m23.png', 80, 70, None),              # portrait backdrop
    ('/ui/m15.png', 28, 14, None),              # name plate half
    ('/ui/w6.png', 32, 60, (32, 12)),           # hero names: 5 rows
    ('/ui/m8.png', 80, 16, None),               # money box
    ('/ui/m7.png', 14, 12, None),               # gold coin
    ('/ui/yuanbao.png', 14, 12, None),          # 元宝 icon
    ('/ui/m4.png', 5, 5, None),                 # slot corner
    ('/ui/m63.png', 60, 190, None),             # tab column
    ('/ui/m64.png', 48, 98, (24, 14)),          # tab icons: 2 columns (on/off) x 7 rows
    ('/ui/m68.png', 12, 20, None),              # selected tab mark
    ('/ui/taozhuang.png', 144, 16, (16, 16)),   # set icons: codes 135-151 cut at x <= 128
    ('/ui/zhuangbei1.png', 128, 128, (16, 16)),  # equipment icons: equipCol, equipRow < 8
    ('/ui/yaopin.png', 256, 16, (16, 16)),      # potion icons: potionIndex < 16
    ('/ui/baowu.png', 256, 16, (16, 16)),       # treasure icons: treasureIndex < 16
    ('/ui/renwu.png', 256, 16, (16, 16)),       # quest item icons: roleIndex < 16
    ('/ui/jineng.png', 256, 16, (16, 16)),      # skill icons: code / 4 < 16
    ('/ui/m10.png', 40, 120, None),             # category list
    ('/ui/m28.png', 24, 108, (24, 36)),         # categories, active: 3 rows
    ('/ui/m27.png', 24, 108, (24, 36)),         # categories, inactive: 3 rows
    ('/ui/m30.png', 16, 10, None),              # "new" mark
    ('/ui/m38.png', 20, 80, (20, 40)),          # quest branches, active: 2 rows
    ('/ui/m11.png', 20, 80, (20, 40)),          # quest branches, inactive: cut with m38's size
    ('/ui/m34.png', 30, 44, None),              # quest tab, active (stacked by its height)
    ('/ui/m35.png', 30, 44, None),              # quest tab, inactive
    ('/ui/m62.png', 36, 72, (36, 18)),          # battle command labels: 4 rows
    ('/ui/m54.png', 50, 6, None),               # command underline
    ('/ui/m57.png', 50, 20, None),              # top command button
    ('/ui/m53.png', 118, 120, None),            # battle command dialog
    ('/ui/XUI_18.png', 80, 4, (40, 4)),         # HP / MP bar halves of 40 (barWidth - 4)
    ('/ui/m51.png', 120, 45, None),             # unit status panel
    ('/ui/t18.png', 50, 15, (50, 5)),           # gauge: frame, MP, HP rows
    ('/ui/duihua3.png', 150, 110, None),        # portrait: cut (70, 50, 80, 60)
    ('/ui/t47.png', 50, 60, None),              # enemy portrait
    ('/ui/effect_01.png', 60, 60, None),        # vignette quarter
    ('/ui/effect_02.png', 120, 40, None),       # banner quarter
    ('/ui/effect_03.png', 40, 40, None),        # corner sparkle
    ('/ui/t31.png', 60, 20, None),              # realm title frame
    ('/ui/t27.png', 8, 16, (8, 8)),             # realm scroll bar: arrow half, thumb half
    ('/ui/t32.png', 64, 108, (64, 12)),         # realm names: 9 rows (realmNames)
    ('/ui/qiang01.png', 64, 40, None),          # guns, 72 x 46 apart
    ('/ui/qiang02.png', 64, 40, None),
    ('/ui/qiang03.png', 64, 40, None),
    ('/ui/qiang04.png', 64, 40, None),
    ('/ui/m45.png', 2, 3, None),                # separator: 60 copies over 120 px
    ('/ui/guanwei.png', 60, 80, (60, 16)),      # office titles: 5 rows
    ('/ui/m77.png', 30, 18, None),              # "owned" stamp
    ('/ui/m78.png', 30, 14, None),              # price label
    ('/ui/lian1.png', 54, 40, None),            # face game: halves of the face, mirrored
    ('/ui/lian2.png', 24, 40, None),
    ('/ui/lian3.png', 42, 30, None),
    ('/ui/lian4.png', 42, 30, None),
    ('/ui/m70.png', 16, 18, None),              # timer bar end (bar is 18 high)
    ('/ui/m73.png', 20, 14, None),              # timer icon
    ('/ui/m72.png', 136, 46, None),             # mini game start panel
    ('/ui/m76.png', 118, 30, None),             # face game start text
    ('/ui/m75.png', 118, 30, None),             # pig game start text
    ('/ui/w5.png', 66, 40, (66, 20)),           # mini game titles: 2 rows
    ('/ui/zhi.png', 24, 16, None),              # sticker
    ('/ui/m71.png', 160, 40, (40, 40)),         # pig game target: 4 columns
    ('/ui/pigu1.png', 72, 38, None),            # pig game body halves, mirrored
    ('/ui/pigu2.png', 72, 24, None),
    ('/ui/pigu3.png', 61, 27, None),
    ('/ui/pigu4.png', 62, 30, None),
    ('/ui/xingzhang.png', 60, 45, None),        # hand, striking
    ('/ui/xingzhang2.png', 60, 45, None),       # hand, raised
]

# Full-screen pictures, drawn opaque.  CG sizes are even: op 84 slides them in 2 px steps until the
# offset is exactly 0.  Story scenes (op 41) load /ui/cg<N> for N <= 4 (N = 1 uses cg1_1 / cg1_2)
# and /ui/shenqi_<N> for N >= 5; op 84 loads /ui/cg<N>.
CG_IDS = [0, 1, 2, 3, 4]
SHENQI_IDS = [5, 6, 7, 8]
OPAQUE = [('/ui/fengmian1.png', 240, 320),   # title background, drawn centred
          ('/b_bat1.png', 240, 320),         # battle background
          ('/ui/cg1_1.png', 176, 122), ('/ui/cg1_2.png', 176, 122)]
OPAQUE += [('/ui/cg%d.png' % n, 176, 122) for n in CG_IDS]
OPAQUE += [('/ui/shenqi_%d.png' % n, 176, 122) for n in SHENQI_IDS]

# Tileset for the /b0 tile layers (Layer.imagePath): TILE_COLS x TILE_ROWS tiles, each filled with
# its own colour.  Tile index t sits at column t % TILE_COLS, row t / TILE_COLS.
TILESET = '/tile0.png'
TILE_W, TILE_H, TILE_COLS, TILE_ROWS = 16, 16, 8, 8

# ---------------------------------------------------------------------------------------------
# /b2 bank: entry index -> what it holds.  Map sprite records name these in their chunk byte and
# the map's bit mask (bit i % 64 of long i / 64) loads them.  A frame is drawn centred on the
# sprite's x with its bottom 3 px below the sprite's y (the party bounds reach y + 3).
B2_LEADER = 0     # leader: 0-3 idle up/down/left/right, 4-7 walking, 8-11 flying
B2_HERO1 = 1      # party sprite slots 1-3, same 12 animations
B2_HERO2 = 2
B2_HERO3 = 3
B2_NPC = 4        # 0-3 facing up/down/left/right
B2_CHEST = 5      # 0 closed, 1 opened
B2_SAVE = 6       # save point, 0
B2_BUBBLE = 7     # bubble over a save point: 0-3 (Sprite.saveGame shows 3)
B2_ENEMY = 8      # patrol enemy: 0-3 walking up/down/left/right
B2_MARK = 9       # plain marker (exits, event zones), 0
B2_COUNT = 133    # every other entry: one 8x8 frame of /ani/b2_none.png

CHAR = [1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2]
B2 = {  # index: (image, cell w, cell h, frames per animation, ticks per frame, mark facing)
    B2_LEADER: ('b2_leader', 16, 24, CHAR, 4, True),
    B2_HERO1: ('b2_hero1', 16, 24, CHAR, 4, True),
    B2_HERO2: ('b2_hero2', 16, 24, CHAR, 4, True),
    B2_HERO3: ('b2_hero3', 16, 24, CHAR, 4, True),
    B2_NPC: ('b2_npc', 16, 24, [1, 1, 1, 1], 8, True),
    B2_CHEST: ('b2_chest', 16, 16, [1, 1], 8, False),
    B2_SAVE: ('b2_save', 16, 16, [2], 6, False),
    B2_BUBBLE: ('b2_bubble', 16, 12, [2, 2, 2, 2], 6, False),
    B2_ENEMY: ('b2_enemy', 16, 24, [2, 2, 2, 2], 4, True),
    B2_MARK: ('b2_mark', 16, 16, [1], 8, False),
}

# /ani/<name>.bin: name -> (cell w, cell h, frames per animation, ticks, anchor, mark facing).
# Anchor 'feet' puts the sprite position at the bottom centre of the frame, 'centre' at its middle.
TEXIAO_ANIMS = 16  # battle effects: BattleUnit plays 1-4, 9, 11 and the items' cast / hit ids
ANI = {
    'dian': (8, 8, [2], 6, 'centre', False),            # marker over the leader
    'i3': (16, 16, [2], 6, 'centre', False),            # title screen icons, animation 0
    'te2': (32, 32, [3], 3, 'centre', False),           # menu effect, animation 0
    'zhujue01': (32, 48, [2, 2], 6, 'feet', False),     # hero portraits in the menu, animation 1
    'zhujue02': (32, 48, [2, 2], 6, 'feet', False),
    'zhujue03': (32, 48, [2, 2], 6, 'feet', False),
    'shanxingxing_1': (8, 8, [3], 4, 'centre', False),  # stars over /ui/shenqi_<N>: frames 0-2
    'te5': (48, 48, [4], 4, 'centre', False),           # silver lottery, animation 0
    'texiao': (32, 32, [3] * TEXIAO_ANIMS, 3, 'centre', False),  # battle effects
    'te6': (24, 8, [1], 8, 'centre', False),            # battle shadow
    'tiaozhuan': (32, 32, [2], 4, 'centre', False),     # loaded by Config, unused
}
# Battle units: each unit's title names /ani/<title>.bin; 12 animations (0 idle, 2/3 hit,
# 4/8 move, 5 weak, 6 down, 7 cast, 9-11 attack).  Add the titles the unit data uses.
UNIT_TITLES = ['hero0', 'hero1', 'hero2', 'hero3', 'enemy0', 'enemy1']
for _t in UNIT_TITLES:
    ANI[_t] = (32, 40, [2] * 12, 4, 'feet', True)

# /b3 music: track i plays for GameUtil.playMusic(i).  0 map, 1 battle, 2 level up, 3 spare.
TRACKS = [
    (0, 120, [60, 64, 67, 64, 62, 65, 69, 65]),
    (30, 180, [57, 60, 64, 60, 57, 55, 57, 52]),
    (56, 160, [60, 64, 67, 72]),
    (73, 90, [72, 71, 69, 67, 65, 64, 62, 60]),
]  # (program, beats per minute, notes)


# ---------------------------------------------------------------------------------------------
def write(path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def colour(path):
    h = zlib.crc32(path.encode())
    return [64 + (h >> s & 0xFF) * 191 // 255 for s in (16, 8, 0)]


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(path, w, h, px, palette):
    """px: list of rows of palette indices.  Index 0 is transparent."""
    raw = b''.join(b'\0' + bytes(row) for row in px)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(sum(palette, []))) + chunk(b'tRNS', b'\0')
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    write(path, data)


def box(px, x, y, w, h, index):
    for i in range(x, x + w):
        px[y][i] = px[y + h - 1][i] = index
    for j in range(y, y + h):
        px[j][x] = px[j][x + w - 1] = index


def placeholder(path, w, h, cell=None, opaque=False, facing=None):
    """Border in the path's colour; per cell a border and cell-number dots.  facing(i) gives the
    direction 0-3 (up/down/left/right) to mark in cell i with a dot on that side."""
    c = colour(path)
    px = [[2 if opaque else 0] * w for _ in range(h)]
    cw, ch = cell or (w, h)
    cols = w // cw
    for i in range(cols * (h // ch)):
        x, y = i % cols * cw, i // cols * ch
        box(px, x, y, cw, ch, 1)
        if cell:
            for d in range(min(i + 1, (cw - 4) // 2)):
                if ch > 4:
                    px[y + 2][x + 2 + 2 * d] = 3
        if facing and cw > 6 and ch > 6:
            fx, fy = [(cw // 2, 3), (cw // 2, ch - 4), (2, ch // 2), (cw - 3, ch // 2)][facing(i)]
            px[y + fy][x + fx] = px[y + fy - 1][x + fx] = 3
    box(px, 0, 0, w, h, 1)
    png(path, w, h, px, [[0, 0, 0], c, [v // 4 for v in c], [255, 255, 255]])


def tileset():
    w, h = TILE_W * TILE_COLS, TILE_H * TILE_ROWS
    n = TILE_COLS * TILE_ROWS
    pal = [[0, 0, 0], [40, 40, 40]] + [colour('tile%d' % t) for t in range(n)]
    px = [[0] * w for _ in range(h)]
    for t in range(n):
        x, y = t % TILE_COLS * TILE_W, t // TILE_COLS * TILE_H
        for j in range(TILE_H):
            px[y + j][x:x + TILE_W] = [2 + t] * TILE_W
        box(px, x, y, TILE_W, TILE_H, 1)
    png(TILESET, w, h, px, pal)


# ---------------------------------------------------------------------------------------------
def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def sheet(image, cw, ch, counts, ticks, anchor, facing, looping=None):
    """Image with one row per animation and one cell per frame; each frame is one piece, its cell.
    Returns the body: animations, image name, frames, [looping,] rects (Animation.java)."""
    cols = max(counts)
    placeholder('/ani/%s.png' % image, cw * cols, ch * len(counts), (cw, ch),
                facing=(lambda i: (i // cols) % 4) if facing else None)
    dx, dy = {'feet': (-cw // 2, -ch), 'map': (-cw // 2, -ch + 3), 'centre': (-cw // 2, -ch // 2)}[anchor]
    rects, anims = [], b''
    for a, n in enumerate(counts):
        words = b''
        for f in range(n):
            words += struct.pack('<H', len(rects) | ticks << 10)
            rects.append((f * cw, a * ch, cw, ch))
        anims += struct.pack('>BB', 0, n) + words + struct.pack('>hh', 0, 0)
    # /b2 bodies name the file ("/ani" + name); .bin files name it without ".png"
    body = struct.pack('>B', len(counts)) + anims + utf('/' + image + ('.png' if looping is not None else ''))
    body += struct.pack('>B', len(rects))
    for r in range(len(rects)):
        body += struct.pack('>BBB', 0, 0, 1) + struct.pack('>HHhh', r, 0, dx, dy)
    if looping is not None:
        body += struct.pack('>?', looping)
    body += struct.pack('>i', len(rects)) + b''.join(struct.pack('>iiii', *r) for r in rects)
    return body


def bank():
    out = b''
    for i in range(B2_COUNT):
        if i in B2:
            image, cw, ch, counts, ticks, facing = B2[i]
            body = sheet(image, cw, ch, counts, ticks, 'map', facing, True)
        else:
            body = sheet('b2_none', 8, 8, [1], 8, 'map', False, True)
        out += struct.pack('>h', len(body)) + body
    write('/b2', out)


def midi(program, bpm, notes):
    ev = b'\0\xff\x51\x03' + struct.pack('>I', 60000000 // bpm)[1:] + bytes([0, 0xC0, program])
    for n in notes:
        ev += bytes([0, 0x90, n, 100, 0x60, 0x80, n, 0])
    ev += b'\0\xff\x2f\0'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(ev)) + ev)


def music():
    # int count, count int offsets, data: track i is offsets[i]..offsets[i+1], so the count
    # includes the end marker and tracks 0..count-2 play.
    tracks = [midi(*t) for t in TRACKS]
    offsets = [0]
    for t in tracks:
        offsets.append(offsets[-1] + len(t))
    write('/b3', struct.pack('>i', len(offsets)) + b''.join(struct.pack('>i', o) for o in offsets)
          + b''.join(tracks))


def main():
    for path, w, h, cell in UI:
        placeholder(path, w, h, cell)
    for path, w, h in OPAQUE:
        placeholder(path, w, h, opaque=True)
    tileset()
    for name, (cw, ch, counts, ticks, anchor, facing) in ANI.items():
        write('/ani/%s.bin' % name, sheet(name, cw, ch, counts, ticks, anchor, facing))
    bank()
    music()


if __name__ == '__main__':
    main()
