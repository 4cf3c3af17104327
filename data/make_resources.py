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
- Units and items: /item (equipment, items, skills), /hero, /enemy, /group, /party.
- Maps: /b0 (tiles and walls) and /b1 (scenes: scripts, strings, sprites) of three maps: 0 the
  village, 1 the mountain road, 2 the jade realm.  The comments at village(), pass_road() and
  realm() give each sprite's index, place and script.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# ---------------------------------------------------------------------------------------------
# UI images: (path, width, height, cell) - cell (w, h) for strips and grids, else None.
# Sizes follow the code that cuts them (see the notes); "rows" = drawn as height / rows.
UI = [
    # digit strips: loadBytes codes 0-15 (0 space, 1-10 digits, 11 '/', 12 '+', 13 '-', 14 ':', 15 '暴');
    # the battle's dodge popup draws "闪和避" (codes 14, 93, 80) with cellSizes 1, 3 and 4, so those
    # strips hold 94 cells
    ('/ui/shuzi.png', 94 * 13, 19, (13, 19)),   # cellSizes 0/5 cut 7x10, 4 cuts 13x19
    ('/ui/zhandoushuzi.png', 94 * 14, 14, (14, 14)),  # cellSizes 1: glyphs of 14x14
    ('/ui/XUI_shuzi3.png', 96, 7, (6, 7)),      # cellSizes 2: 16 glyphs of 6x7
    ('/ui/shopnum.png', 94 * 7, 10, (7, 10)),   # cellSizes 3: glyphs of 7x10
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
# and /ui/shenqi_<N> for N >= 5; op 84 loads /ui/cg<N>.  The ids the map scripts use:
CG_IDS = [2]
SHENQI_IDS = [5]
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
WHITE = ['te5']  # drawn filled white (black text goes over them)
TEXIAO_ANIMS = 16  # battle effects: BattleUnit plays 1-4, 9, 11 and the items' cast / hit ids
ANI = {
    'dian': (8, 8, [2], 6, 'centre', False),            # marker over the leader
    'i3': (16, 16, [2], 6, 'centre', False),            # title screen icons, animation 0
    'te2': (32, 32, [3], 3, 'centre', False),           # menu effect, animation 0
    'zhujue01': (32, 48, [2, 2], 6, 'feet', False),     # hero portraits in the menu, animation 1
    'zhujue02': (32, 48, [2, 2], 6, 'feet', False),
    'zhujue03': (32, 48, [2, 2], 6, 'feet', False),
    'shanxingxing_1': (8, 8, [3], 4, 'centre', False),  # stars over /ui/shenqi_<N>: frames 0-2
    'te5': (160, 80, [4], 4, 'centre', False),          # silver lottery: the prize text is drawn on it
    'texiao': (32, 32, [3] * TEXIAO_ANIMS, 3, 'centre', False),  # battle effects
    'te6': (24, 8, [1], 8, 'centre', False),            # battle shadow
    'tiaozhuan': (32, 32, [2], 4, 'centre', False),     # loaded by Config, unused
}
# Battle units: each unit's title names /ani/<title>.bin; 12 animations (0 idle, 2/3 hit,
# 4/8 move, 5 weak, 6 down, 7 cast, 9-11 attack).  Add the titles the unit data uses.
UNIT_TITLES = ['hero0', 'hero1', 'hero2', 'hero3', 'enemy0', 'enemy1', 'enemy2']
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


def placeholder(path, w, h, cell=None, opaque=False, facing=None, fill=None):
    """Border in the path's colour; per cell a border and cell-number dots.  facing(i) gives the
    direction 0-3 (up/down/left/right) to mark in cell i with a dot on that side."""
    c = colour(path)
    px = [[fill if fill else 2 if opaque else 0] * w for _ in range(h)]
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
                facing=(lambda i: (i // cols) % 4) if facing else None, fill=3 if image in WHITE else None)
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


# ---------------------------------------------------------------------------------------------
# Units and items (layouts: BattleUnit/Hero/Enemy.readFrom, Group.readFrom, Party.loadTemplate,
# Database.readItem).  Big-endian; 'U' = writeUTF, 'L' = short count + shorts.
def pack(fmt, values):
    out = b''
    for f, v in zip(fmt, values):
        if f == 'U':
            out += utf(v)
        elif f == 'L':
            out += struct.pack('>h', len(v)) + b''.join(struct.pack('>h', x) for x in v)
        else:
            out += struct.pack('>' + f, v)
    return out


# Database record: (field, format) in reading order; fields not given are 0 / false / "".
ITEM_FIELDS = ('name U description U type b itemSlot b level b unitClass b tileX b tileY b gold h '
               'baseGold h special ? groupId h hp h maxHp h maxMp h hpPercent h mpPercent h maxAp h '
               'attackBonus i defenseBonus i agilityBonus i critRate h dodgeRate h speed b hitRate h '
               'hpCostFlat h hpCostPercent h skillCost h mpCostPercent h rageCostFlat h rageCostPercent h '
               'castAnimId b effectId b soundId b effectType b effectPhase b skillPower h animDelay b '
               'flashMode b tint b highlightCaster ? highlightTarget ? resetPlacement ? targetRange h '
               'targetCount b canRevive ? frostChance b frostTurns b burnChance b burnTurns b '
               'confuseChance b confuseTurns b healAmount h hpRestorePercent h mpRestoreFlat h '
               'mpRestorePercent h rageRestoreFlat h rageRestorePercent h keepsTurn ? escapes ? '
               'clearsFreeze ? clearsBurn ? clearsSilence ? buffTimer h dzPercent h dxyPercent h '
               'moveXPercent h moveXFlat h moveYPercent h moveYFlat h').split()


def item(name, desc, **kw):
    kw.update(name=name, description=desc)
    names, fmt = ITEM_FIELDS[0::2], ''.join(ITEM_FIELDS[1::2])
    return pack(fmt, [kw.get(n, '' if f == 'U' else 0) for n, f in zip(names, fmt)])


EQUIPMENT = [  # type = party sprite slot of the hero it is listed for, unitClass = hero typeId
    item('铁剑', '寻常铁剑|攻击+10', itemSlot=0, gold=200, baseGold=100, attackBonus=10, defenseBonus=10),
    item('布甲', '粗布护甲|生命+40', itemSlot=1, tileX=1, gold=150, baseGold=75, maxHp=40),
]
STRIKE = dict(effectType=0, targetRange=3, skillCost=-10, skillPower=50, animDelay=2, castAnimId=1,
              effectId=2, groupId=-1)
ITEMS = [
    item('金疮药', '恢复50点生命', type=0, gold=20, baseGold=10, healAmount=50, keepsTurn=True,
         effectId=3),
    item('解毒散', '解除冰冻、灼烧与混乱', type=4, tileX=1, gold=30, baseGold=15, effectType=4,
         clearsFreeze=True, clearsBurn=True, clearsSilence=True, keepsTurn=True),
    item('遁地符', '战斗中使用|全队逃离战斗', type=4, tileX=2, gold=50, baseGold=25, effectType=4,
         escapes=True, keepsTurn=True),
    item('山贼令牌', '山贼头目的令牌', type=2, baseGold=0),
    item('火枪', '射程近的火枪', type=1, tileX=1),
    item('连发火枪', '可连射两发', type=1, tileX=2),
    item('神机火枪', '威力巨大', type=1, tileX=3),
    item('人参', '服用后生命上限+100', type=0, tileX=3, gold=300, baseGold=150, keepsTurn=True),
    item('真缘', '玉境修炼所需', type=1, tileX=4, baseGold=1),
]
SKILL_NAMES = {0: '普通攻击', 2: '破军斩', 3: '横扫千军', 4: '回春术', 5: '破军斩·极', 6: '裂石拳', 7: '裂石拳·极',
               8: '疾风刺', 9: '疾风刺·极', 15: '怒斩',
               16: '双人合击', 17: '三人合击', 36: '乱拳', 37: '连环拳'}
# Skills: 0 plain (auto) attack, 1 and 37-44 hidden trait codes, 2 single-foe attack (the leader's),
# 3 all-foe attack, 4 heal over time, 5 the upgrade of 2, 6 and 8 single-foe attacks with their
# upgrades 7 and 9, 15-17 rage ultimates, the rest fillers.
SKILL_EXTRA = {
    0: dict(skillCost=0, skillPower=0),
    2: dict(confuseChance=30, confuseTurns=2),
    3: dict(targetRange=5, skillCost=-20, skillPower=20, burnChance=30, burnTurns=2),
    5: dict(groupId=2, skillCost=-12, skillPower=100, frostChance=30, frostTurns=2),
    6: dict(skillCost=-8, skillPower=30),
    7: dict(groupId=6, skillCost=-8, skillPower=80),
    8: dict(skillCost=-12, skillPower=60),
    9: dict(groupId=8, skillCost=-12, skillPower=120),
    15: dict(type=4, targetRange=5, skillCost=0, rageCostFlat=-100, skillPower=100),
}
SKILL_EXTRA[16] = SKILL_EXTRA[17] = SKILL_EXTRA[15]
SKILL_DESC = {2: '攻击单个敌人|可能混乱', 3: '攻击全体敌人|可能灼烧', 5: '破军斩的升级|可能冰冻', 7: '裂石拳的升级',
              9: '疾风刺的升级', 15: '怒气绝招',
              16: '怒气绝招', 17: '怒气绝招'}
SKILLS = []
for _i in range(45):
    _name = SKILL_NAMES.get(_i, '招式%d' % _i)
    if _i == 1 or 37 <= _i <= 44:
        SKILLS.append(item(_name, '被动特性', type=3, groupId=-1))
    elif _i == 4:
        SKILLS.append(item(_name, '三回合内每回合恢复30点生命', type=0, effectType=1, targetRange=0, groupId=-1,
                           skillCost=-15, buffTimer=3, moveXFlat=30, animDelay=2, effectId=4))
    else:
        SKILLS.append(item(_name, SKILL_DESC.get(_i, '攻击单个敌人'),
                           **dict(STRIKE, **SKILL_EXTRA.get(_i, {}))))


def table(records):
    return struct.pack('>h', len(records)) + b''.join(records)


UNIT = 'UUhhiiiiiihhhhhhhhhhhhhhhhHUhUhhhhL'


def unit(name, type_id, atk, dfn, agi, luck, spirit, hp, level, exp, title, skills):
    return pack(UNIT, [name, '', type_id, type_id, atk, dfn, agi, luck, spirit, hp,
                       0, 90, 5, 1, 0, 0, 10, 0, 0, 10, 0, 0, 10, 0, 0, level, exp, title, 0, '', 0, 0,
                       32, 40, skills])


# Heroes: unit head, then baseMp, baseRage, gender, scriptValue, MP/rage/attack/defense/agility/luck/spirit/HP
# gains per level, two empty lists and a UTF.
HEROES = [
    unit('阿福', 0, 20, 30, 5, 500, 500, 200, 1, 0, 'hero0', [2, 6, 8]) + pack('hhhhhhhhhhhhLLU',
        [60, 100, 0, 0, 5, 0, 3, 3, 1, 20, 20, 20, [], [], '']),
    unit('柳青', 1, 16, 24, 4, 600, 400, 160, 1, 0, 'hero1', [2, 6, 8]) + pack('hhhhhhhhhhhhLLU',
        [80, 100, 1, 0, 6, 0, 2, 2, 1, 20, 20, 15, [], [], '']),
    unit('石磊', 2, 22, 32, 6, 300, 300, 220, 1, 0, 'hero2', [2, 6, 8]) + pack('hhhhhhhhhhhhLLU',
        [40, 100, 0, 0, 3, 0, 3, 3, 1, 10, 10, 25, [], [], '']),
    unit('小蝶', 3, 14, 22, 4, 700, 600, 150, 1, 0, 'hero3', [4, 6, 8]) + pack('hhhhhhhhhhhhLLU',
        [90, 100, 1, 0, 7, 0, 2, 2, 1, 25, 25, 12, [], [], '']),
]
# Enemies: unit head, then gold, -, item drops and chances, equipment drops and chances, no cast
# chances (plain attacks only), three skipped shorts.
ENEMIES = [
    unit('山贼', 0, 8, 12, 2, 300, 200, 40, 1, 20, 'enemy0', []) + pack('hhLLLLLhhh',
        [30, 0, [0], [50], [1], [30], [], 0, 0, 0]),
    unit('山贼头目', 0, 14, 20, 3, 300, 300, 100, 2, 80, 'enemy1', []) + pack('hhLLLLLhhh',
        [200, 0, [3], [100], [0], [100], [], 0, 0, 0]),
    unit('教头', 0, 12, 16, 5, 300, 300, 300, 3, 10, 'enemy2', []) + pack('hhLLLLLhhh',
        [0, 0, [], [], [], [], [], 0, 0, 0]),
    unit('山大王', 0, 90, 120, 20, 0, 0, 3000, 9, 0, 'enemy1', []) + pack('hhLLLLLhhh',
        [0, 0, [], [], [], [], [], 0, 0, 0]),
]
GROUPS = [[0, 0], [1], [2], [3]]  # 0 map 0's patrol, 1 the chief, 2 the sparring fight, 3 map 1's patrol


def units():
    write('/item', table(EQUIPMENT) + table(ITEMS) + table(SKILLS))
    write('/hero', table(HEROES))
    write('/enemy', table(ENEMIES))
    write('/group', struct.pack('>h', len(GROUPS))
          + b''.join(pack('hL', [i, g]) for i, g in enumerate(GROUPS)))
    write('/party', pack('hLhLLLL', [0, [0, 1, 2, 3], 0, [], [], [], []]))


# ---------------------------------------------------------------------------------------------
# Maps: /b0 tile entries and /b1 scenes (layouts: TileLayer/Layer, GameScene.readScene,
# Sprite.load).  A map is drawn from a plan: '#' wall, anything else floor; tiles 0 floor, 1 wall,
# 2 roof (drawn over the sprites on the plan's 'R' cells, which are walls).
FLOOR, WALL, ROOF = 0, 1, 2


def plan(cols, rows, blocks=()):
    cells = [['#' if c in (0, cols - 1) or r in (0, 1, rows - 1) else '.' for c in range(cols)]
             for r in range(rows)]
    for c0, r0, c1, r1 in blocks:
        for r in range(r0, r1 + 1):
            cells[r][c0:c1 + 1] = ['R'] * (c1 - c0 + 1)
    return cells


def tile_layer(words):
    """Type-2 layer from {cell: tile index}, in the 9-bit packing of GameUtil.decodeBits."""
    cells = sorted(words)
    packed = b''
    for g in range(0, len(cells), 8):
        packed += bytes(words[c] for c in cells[g:g + 8]) + b'\0'
    return (struct.pack('>b', 2) + utf(TILESET) + struct.pack('>h', len(cells))
            + b''.join(struct.pack('>h', c) for c in cells) + struct.pack('>h', len(packed)) + packed)


def tile_entry(cells):
    rows, cols = len(cells), len(cells[0])
    flat = [ch for row in cells for ch in row]
    ground = {i: FLOOR if ch == '.' else WALL for i, ch in enumerate(flat)}
    roof = {i: ROOF for i, ch in enumerate(flat) if ch == 'R'}
    codes = bytes(8 if ch == '.' else 0 for ch in flat)
    return (struct.pack('>bibbbbh', 0, 0, TILE_W, TILE_H, cols, rows, 3) + tile_layer(ground)
            + struct.pack('>b', 3) + codes + tile_layer(roof))


# Script words (layouts-map.md): an argument is [type, value]; a destination [2, variable].
def A(v):
    return [0, v]


def V(i):
    return [2, i]


EVENT_Y, FIRE = [1, 2], [1, 18]


def op(code, *args):
    words = [w for a in args for w in (a if isinstance(a, list) else [a])]
    return [2 * (1 + len(words)), code] + words


def cmp(a, c, b):
    return [0] + a + [c] + b


def AND(*conds):
    return [1, len(conds)] + [w for c in conds for w in c]


def block(ops):
    return [0, len(ops)] + [w for o in ops for w in o]


def IF(cond, then, other=()):
    return op(4, 0, cond, block(then), block(other))


def script(cond, ops):
    return cond + [len(ops)] + [w for o in ops for w in o]


class Map:
    def __init__(self, title, cells):
        self.title, self.cells, self.strings, self.sprites, self.triggers, self.cutscenes = \
            title, cells, [], [], [], []

    def s(self, text):
        self.strings.append(text)
        return A(len(self.strings) - 1)

    def sprite(self, x, y, flags, chunk, anim=0, bounds=(-8, -8, 16, 10), box=(0, 0, 0, 0), params=()):
        self.sprites.append(struct.pack('>hhbiBB', x, y, 1, flags, chunk, anim)
                            + struct.pack('>8h', *(tuple(bounds) + tuple(box))) + pack('L', [list(params)]))
        return len(self.sprites) - 1

    def party(self, x, y):
        for slot in range(4):
            self.sprite(x, y + 16 * slot, 0x20 | 0x8, B2_LEADER + slot, 1, params=[slot])

    def npc(self, x, y, ops, anim=1):
        """An NPC that blocks the leader and runs ops when FIRE is pressed in its talk box."""
        n = self.sprite(x, y, 0x4 | 0x8 | 0x200, B2_NPC, anim, box=(-12, -16, 24, 36))
        self.triggers.append(([5], script(AND(cmp(EVENT_Y, 0, A(n)), cmp(FIRE, 0, A(1))), ops)))
        return n

    def door(self, x, y, w, h, ops):
        n = self.sprite(x, y, 0x4, B2_MARK, 0, bounds=(-w // 2, -h // 2, w, h))
        self.triggers.append(([4], script(cmp(EVENT_Y, 0, A(n)), ops)))
        return n

    def menu(self, title, choices, branches, var=1):
        """Choice menu (op 37) into variable var, then one op list per choice."""
        return [op(37, V(var), 0, 0, A(0), self.s(title), self.s('|'.join(choices)))] + \
               [IF(cmp(V(var), 0, A(i)), b) for i, b in enumerate(branches) if b]

    def say(self, name, text):
        return op(26, self.s(name), A(0), A(0), self.s(text))

    def encode(self, tile_id):
        chunks = [0, 0, 0]
        for b in range(B2_COUNT):
            if b in B2:
                chunks[b // 64] |= 1 << b % 64
        out = utf(self.title) + struct.pack('>h', len(self.cutscenes))
        for tracks, ops in self.cutscenes:
            out += struct.pack('>b', len(tracks))
            for t in tracks:
                out += pack('L', [t])
        for tracks, ops in self.cutscenes:
            out += pack('L', [[0] + [w for o in ops for w in o]])
        out += struct.pack('>b3Q', 3, *chunks)
        out += struct.pack('>h', len(self.triggers))
        for events, words in self.triggers:
            out += struct.pack('>b', len(events)) + bytes(events) + pack('L', [words])
        out += struct.pack('>b3b', 3, 0, 1, 2) + struct.pack('>h', tile_id)
        out += struct.pack('>h', len(self.strings)) + b''.join(utf(t) for t in self.strings)
        return out + struct.pack('>h', len(self.sprites)) + b''.join(self.sprites)


# Story variables: 0 story counter, 1 menu choice, 2 yes/no, 3 story payment, 4 item count,
# 5 真缘 gift given.  Map 0 sprites: 0-3 party, 4 bubble, 5 save point, 6-14 NPCs along the top
# wall, 15-18 chests, 19 patrol, 20 door to map 1.
def village():
    m = Map('青石村', plan(28, 24, [(20, 11, 24, 14)]))
    m.party(232, 232)
    m.sprite(304, 95, 0x4000, B2_BUBBLE, 3)
    m.sprite(304, 120, 0x4 | 0x8 | 0x8000, B2_SAVE)
    m.npc(40, 40, [
        m.say('村长', '年轻人，欢迎来到青石村。|村里的人各有本事，去找他们聊聊吧。'),
        op(87, A(1), A(1), A(1)), op(87, A(0), A(0), A(1))] + m.menu('村长', ['告示', '村志', '传说', '书信'], [
            [op(27, A(10), m.s('告示：|山道上有山贼出没，|过往行人小心。'))],
            [op(46, m.s('村志|青石村依山而建，|村民以采药为生。|村东有玉境，村西通山道。'))],
            [op(47, m.s('传说|很久以前，|一位仙人在玉境修炼，|留下了许多真缘。|有缘人得之，|可以脱胎换骨。|'
                           '这些真缘至今|仍在玉境之中。'))],
            [op(28, A(0), m.s('吾儿：|见字如面。|山道凶险，|切莫独行。'))]]) + [
        op(38, V(2), m.s('要听一句提示吗？')),
        IF(cmp(V(2), 0, A(1)), [op(67, m.s('去山道击败山贼头目'), A(0)),
                                op(27, A(10), m.s('按7键可以查看提示'))])])
    m.npc(88, 40, m.menu('商人', ['药铺', '铁匠铺', '元宝铺', '兑换元宝'],
                         [[op(65, A(0))], [op(65, A(1))], [op(92, A(0))], [op(97)]]))
    m.npc(136, 40, m.menu('赌坊', ['银子抽奖', '赌一把', '离开'], [[op(88)], [op(72, A(0))], []]))
    m.npc(184, 40, m.menu('师爷', ['升官', '学技', '火枪', '离开'], [[op(94)], [op(95)], [op(96)], []]))
    teller = m.npc(232, 40, m.menu('说书人', ['听书', '神器图', '画卷', '演一段'], [
        [op(41, A(1), m.s('话说青石村外，|山贼横行，|村民苦不堪言。'))],
        [op(41, A(5), m.s('玉境神器，|光华万丈。'))],
        [op(84, A(2), m.s('画卷徐徐展开，|山水之间，|一条小路通向远方。'), A(3))],
        [op(24, A(1), A(0))]]))
    m.npc(280, 40, m.menu('老翁', ['付钱听书', '大结局', '离开'], [
        [op(42, V(3), m.s('付费听书'), A(1)),
         IF(cmp(V(3), 0, A(1)), [m.say('老翁', '多谢客官，|且听下回分解。')],
            [op(27, A(10), m.s('没有付钱，|老翁不肯往下讲。'))])],
        [op(38, V(2), m.s('真的要看大结局吗？')), IF(cmp(V(2), 0, A(1)), [op(50, A(0))])], []]))
    m.npc(328, 40, m.menu('杂耍艺人', ['贴脸游戏', '打猪游戏', '离开'], [[op(91)], [op(90)], []]))
    m.npc(376, 40, [IF(cmp(V(0), 5, A(280)), [
        IF(cmp(V(5), 0, A(0)), [op(60, A(1), A(8), A(3)), op(1, V(5), A(1)),
                                op(27, A(10), m.s('玉境使者送你三枚真缘'))]),
        m.say('玉境使者', '这就送你进入玉境。'), op(87, A(1), A(2), A(1)),
        op(85, A(0)), op(25, A(2), A(120), A(200), A(1))],
        [op(85, A(0))])])
    m.npc(424, 40, m.menu('侠客', ['柳青', '石磊', '小蝶', '离开'],
                          [[op(68, A(1)), op(87, A(0), A(2), A(2))], [op(68, A(2)), op(87, A(0), A(2), A(2))],
                           [op(68, A(3)), op(70, A(3), A(0)), op(87, A(0), A(2), A(2))], []]))
    for x, params in ((64, [1, 7, 0, 0]), (112, [0, 0, 0, 0]), (160, [2, 0, 0, 1500]), (208, [1, 8, 1, 0])):
        m.sprite(x, 120, 0x4 | 0x8 | 0x1000, B2_CHEST, params=params)
    m.sprite(408, 344, 0x4 | 0x8 | 0x800, B2_ENEMY, 1, bounds=(-8, -12, 16, 14), params=[1, 0])
    m.door(24, 340, 16, 56, [op(25, A(1), A(128), A(248), A(0))])
    # Cutscene 0: the storyteller walks down and back while the effects run, one op per key
    # [time, x, y, animation, op marker].
    keys = [(0, 40, op(34, A(4))), (8, 56, op(35, A(4))), (9, 60, op(34, A(1))), (16, 88, op(35, A(1))),
            (17, 92, op(34, A(2))), (24, 100, op(35, A(2))), (25, 100, op(33, A(10))),
            (30, 100, op(80, A(20))), (36, 100, op(81, A(1))), (44, 100, op(81, A(0))),
            (45, 100, op(82, A(1), A(1), A(4))), (55, 100, op(82, A(0), A(0), A(4))),
            (56, 100, op(83, A(1), A(1))), (60, 100, op(83, A(0), A(0))), (61, 100, op(32, A(0))),
            (62, 100, op(31, A(1))), (75, 40, None)]
    track = [teller] + [w for t, y, o in keys for w in (t, 232, y, 1, 0 if o else -1)]
    m.cutscenes.append(([track], [o for t, y, o in keys if o]))
    return m


def pass_road():  # map 1: 0-3 party, 4 the bandit chief, 5 the drill master, 6 door to map 0, 7 patrol
    m = Map('山道', plan(16, 20))
    m.party(128, 248)
    m.npc(72, 40, [IF(cmp(V(0), 2, A(350)), [
        m.say('山贼头目', '此路是我开！|留下买路财！'),
        op(63, V(0), A(1), A(0), *([A(0)] * 9 + [m.s('山贼头目'), m.s('拿命来！'), A(1), A(0)])),
        op(59, V(4), A(1), A(3)),
        IF(cmp(V(4), 3, A(0)), [op(1, V(0), A(350)), op(87, A(1), A(1), A(2)), op(87, A(1), A(0), A(2)),
                                op(89, A(200)), m.say('山贼头目', '好汉饶命！|这二百元宝孝敬您。')])],
        [m.say('山贼头目', '好汉饶命，|小的再也不敢了。')])])
    m.npc(184, 40, [m.say('教头', '来，比划比划！'), op(87, A(0), A(1), A(1)),
                    op(63, V(0), A(2), A(0), *([A(0)] * 5 + [A(1)] + [A(0)] * 3
                                               + [m.s('教头'), m.s('点到为止！'), A(1), A(0)])),
                    op(87, A(0), A(1), A(2)), m.say('教头', '胜败乃兵家常事，|回去好好练练。')])
    m.door(128, 296, 48, 16, [op(25, A(0), A(72), A(344), A(0))])
    m.sprite(40, 288, 0x4 | 0x8 | 0x800, B2_ENEMY, 1, bounds=(-8, -12, 16, 14), params=[0, 3])
    return m


def realm():  # map 2: 0-3 party, 4 the realm keeper
    m = Map('玉境', plan(15, 20))
    m.party(120, 200)
    m.npc(120, 40, m.menu('玉境仙子', ['修炼', '离开玉境'], [[op(86)], [op(85, A(1))]]))
    return m


def world():
    maps = [village(), pass_road(), realm()]
    entries = [tile_entry(m.cells) for m in maps]
    write('/b0', struct.pack('>b', len(entries)) + b''.join(struct.pack('>h', len(e)) for e in entries)
          + b''.join(entries))
    blocks = [m.encode(i) for i, m in enumerate(maps)]
    write('/b1', struct.pack('>b', len(blocks)) + b''.join(struct.pack('>h', len(b)) for b in blocks)
          + b''.join(blocks))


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
    units()
    world()


if __name__ == '__main__':
    main()
