#!/usr/bin/env python3
"""Writes every game resource into src/main/resources/res/<decimal id>.

Placeholder art only: each image is one plain colour. Numbers are big-endian
(Java DataInputStream). Run from anywhere: python3 tools/make_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')
RES = {}  # resource id -> bytes


def pack(fmt, *v):
    return struct.pack('>' + fmt, *v)


# ---------------------------------------------------------------- PNG / WAV

def chunk(kind, data):
    return pack('I', len(data)) + kind + data + pack('I', zlib.crc32(kind + data) & 0xffffffff)


def png(w, h, rgb, a=0xff):
    """Truecolour+alpha (type 6) image of one colour."""
    px = bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, a))
    raw = (b'\0' + px * w) * h  # filter byte 0 per row
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', pack('IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def plte(*colours):
    return chunk(b'PLTE', b''.join(bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255)) for c in colours))


def png_indexed(w, h, palette):
    """Indexed (type 3, 8 bit) image; index 0 transparent, every pixel index 1."""
    raw = (b'\0' + b'\1' * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', pack('IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + palette + chunk(b'tRNS', b'\0') + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def wav_silence(seconds=0.5, rate=8000):
    data = b'\x80' * int(rate * seconds)  # 8-bit PCM silence
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate, 1, 8)  # RIFF is little-endian: PCM, mono
    body = b'WAVE' + b'fmt ' + struct.pack('<I', 16) + fmt + b'data' + struct.pack('<I', len(data)) + data
    return b'RIFF' + struct.pack('<I', len(body)) + body


# ---------------------------------------------------------------- plain images

IMAGES = {  # id: (width, height, colour, alpha)
    65536: (32, 32, 0xaeff3d, 0xff),   # bonus tile layers
    65537: (48, 48, 0x3bb346, 0x50),
    65538: (64, 64, 0x028e4a, 0x50),
    65541: (40, 10, 0xffd000, 0xff),   # HUD arrows 4x 10x10
    65542: (160, 12, 0x002a6e, 0xff),  # HUD bars 4x 40x12
    65543: (66, 240, 0x7ec8f0, 0xff),  # jungle sky
    65544: (66, 60, 0x3a8a30, 0xff),   # jungle hills
    65545: (24, 10, 0xffffff, 0xc0),   # clouds
    65546: (32, 12, 0xffffff, 0xc0),
    65547: (40, 14, 0xffffff, 0xc0),
    65548: (66, 240, 0x501810, 0xff),  # volcano
    65549: (66, 60, 0x902810, 0xff),
    65550: (32, 8, 0xffa0c0, 0xff),    # lives icons 4x 8x8
    65556: (66, 240, 0x104080, 0xff),  # ocean
    65557: (66, 60, 0x2070b0, 0xff),
    65559: (48, 8, 0x80ff80, 0xff),    # goal end tiles 8x 6x8
    65560: (64, 8, 0x20d040, 0xff),    # goal tiles 4x 16x8
    65561: (80, 8, 0x40a0e0, 0xff),    # goal transition tiles 10x 8x8
    65562: (40, 30, 0x303060, 0xff),   # HUD timer
    65564: (6, 6, 0xc0c0c0, 0xff),     # track end
    65638: (30, 10, 0xe06020, 0xff),   # platform pivots 3x 10x10
    65639: (56, 8, 0x1ea4b5, 0xff),    # platform tiles 7x 8x8
    65637: (95 * 6, 9, 0xffffff, 0xff),   # small font strip
    65635: (95 * 8, 12, 0xffffff, 0xff),  # large font strip
}
for rid, (w, h, c, a) in IMAGES.items():
    RES[rid] = png(w, h, c, a)

RES[65539] = png_indexed(96, 12, plte(0x000000, 0xff8000))  # goal arrows 8x 12x12, orange
RES[65540] = plte(0x000000, 0xffffff)                       # white arrow palette chunk
RES[65636] = bytes([32, 95])  # small font charset: first char, glyph count
RES[65634] = bytes([32, 95])  # large font charset

# ---------------------------------------------------------------- sprites


def seq(mode, cells, t):
    return (mode, [(c, t) for c in cells])


LOOP, ONCE = 0, 2
BALL = [seq(LOOP, [0, 1, 2, 3], 12)]
PLAYER = [seq(LOOP, [0, 1, 2, 3], 12), seq(LOOP, [3, 2, 1, 0], 12), seq(LOOP, [0, 1], 4), seq(LOOP, [1, 0], 4),
          seq(LOOP, [0, 1], 3), seq(LOOP, [0, 1, 2, 3], 3), seq(LOOP, [0, 1, 2, 3], 2)]
STAR = [seq(ONCE, [0, 1, 2, 3], 3)]
STILL = [seq(LOOP, [0], 1)]
FISH = [seq(LOOP, [0, 1], 4)] * 2

SPRITES = {  # sprite id: (resource id, cell w, cell h, cells, sequences, colour, alpha)
    0: (65567, 34, 34, 4, BALL, 0x40a0ff, 0x60),
    14: (65569, 34, 34, 4, BALL, 0xff8040, 0x60),
    15: (65570, 34, 34, 4, BALL, 0xff60c0, 0x60),
    16: (65568, 34, 34, 4, BALL, 0x60ff60, 0x60),
    1: (65565, 22, 22, 4, PLAYER, 0xa06030, 0xff),
    6: (65582, 22, 22, 4, PLAYER, 0xf070b0, 0xff),
    12: (65581, 22, 22, 4, PLAYER, 0x5050c0, 0xff),
    13: (65566, 22, 22, 4, PLAYER, 0xe0c070, 0xff),
    2: (65572, 12, 12, 2, [seq(LOOP, [0, 1], 4)], 0xffe020, 0xff),
    3: (65571, 18, 18, 2, [seq(LOOP, [0, 1], 4)], 0xff9020, 0xff),
    4: (65583, 8, 8, 4, STAR, 0xffff80, 0xff),
    11: (65584, 8, 8, 4, STAR, 0xff3030, 0xff),
    5: (65575, 24, 24, 2, [STILL[0], seq(ONCE, [1, 0, 1], 2)], 0xc040ff, 0xff),
    7: (65576, 16, 32, 2, [seq(LOOP, [0, 1], 1), seq(LOOP, [1, 0], 1)], 0xa0a0a0, 0xff),
    8: (65578, 8, 32, 1, STILL * 2, 0x606060, 0xff),
    9: (65577, 12, 12, 3, [seq(ONCE, [0, 1, 2], 3)] * 2, 0xffffff, 0x80),
    10: (65573, 10, 10, 1, STILL, 0xc0f0ff, 0xa0),
    19: (65574, 6, 6, 1, STILL, 0xc0f0ff, 0xa0),
    17: (65579, 20, 12, 2, FISH, 0x20c0a0, 0xff),
    18: (65580, 20, 12, 2, FISH, 0xf0a030, 0xff),
}
for rid, w, h, n, seqs, c, a in SPRITES.values():
    data = pack('hhb', w, h, len(seqs))
    for mode, frames in seqs:
        data += pack('bb', mode, len(frames)) + b''.join(pack('bb', *f) for f in frames)
    RES[rid] = data + png(w * n, h, c, a)

# ---------------------------------------------------------------- levels


def flat(left, right):
    """Platform data: one arm out to the left, one to the right, flat."""
    return pack('bbhhhh', 1, 1, 180, left, 0, right)


def gdata(colours):
    return pack('b', len(colours)) + bytes(colours)


class Level:
    def __init__(self, kind, w, h, bonus=False):
        self.kind, self.w, self.h, self.bonus, self.objs = kind, w, h, bonus, []

    def pt(self, x, y):
        assert 0 < x < self.w and 0 < y < self.h, (x, y)
        return pack('hh', x, y)

    def add(self, kind, data):
        self.objs.append(pack('b', kind) + data)

    def start(self, x, y):  # ball centre lands at (x+18, y+24)
        self.add(11, self.pt(x, y))

    def camera(self, *pts):
        self.add(12, pack('b', len(pts)) + b''.join(self.pt(*p) for p in pts))

    def platform(self, x, y, left=60, right=60, kind=0):  # kind 2 = locked
        self.add(kind, self.pt(x, y) + flat(left, right))

    def sprite(self, kind, x, y, sw, sh):  # top-left; the game centres it
        self.pt(x + sw // 2, y + sh // 2)
        self.add(kind, self.pt(x, y))

    def banana(self, cx, floor):  # lying on a platform line at y = floor
        self.sprite(4, cx - 6, floor - 16, 12, 12)

    def bunch(self, cx, floor):
        self.sprite(5, cx - 9, floor - 20, 18, 18)

    def bumper(self, cx, cy):
        self.sprite(6, cx - 12, cy - 12, 24, 24)

    def fan(self, cx, cy, right):  # wind zone 60x60 centred 30 px to the blowing side
        assert 40 <= cx <= self.w - 40
        self.sprite(8 if right else 9, cx - 8, cy - 16, 16, 32)

    def goal(self, x, y, colours):  # (x, y) = centre of its flat line
        self.add(7, self.pt(x, y) + gdata(colours))

    def wall(self, *pts):
        self.add(10, pack('b', len(pts)) + b''.join(self.pt(*p) for p in pts))

    def fallout(self, *pts):
        self.add(15, pack('b', len(pts)) + b''.join(self.pt(*p) for p in pts))

    def path(self, loop, speed, pts):
        """pts: (x, y, stop, carried); carried is None, ('plat', l, r) or ('goal', colours)."""
        data = pack('?ib', loop, speed, len(pts))
        for x, y, stop, carried in pts:
            data += self.pt(x, y) + pack('??', stop, carried is not None)
            if carried and carried[0] == 'goal':
                data += pack('bhh', 7, x, y) + gdata(carried[1])
            elif carried:
                data += pack('bhh', 1, x, y) + flat(*carried[1:])
        self.add(3, data)

    def chain(self, plats):  # plats: (x, y, left, right) pivots, linked in order
        self.add(13, pack('b', len(plats)) + b''.join(
            self.pt(x, y) + pack('bhh', 14, x, y) + flat(l, r) for x, y, l, r in plats))

    def data(self):
        return pack('bb?hhh', self.kind, 60, self.bonus, self.w, self.h, len(self.objs)) + b''.join(self.objs)


JUNGLE, OCEAN, VOLCANO, BONUS = range(4)
G, B, Y, R = range(4)  # goal colours


# The route runs down stairs to the right: tilting a platform rolls the ball off its lower end
# onto the next one, 50 px lower, and the last drop lands on the goal, with a wall behind it.

def level0():  # jungle, easy: two steps down onto the goal
    L = Level(JUNGLE, 480, 360)
    L.start(72, 80)
    L.platform(110, 150, 70, 70)  # 40..180, open on the left
    L.banana(130, 150)
    L.banana(155, 150)
    L.platform(250, 200, 70, 70)  # 180..320
    L.banana(230, 200)
    L.banana(260, 200)
    L.bunch(290, 200)
    L.goal(346, 250, [G, B])  # 320..372
    L.wall((384, 170), (384, 270))
    L.fallout((20, 320), (460, 320))
    L.camera((346, 220), (250, 170), (90, 104))
    return L


def level1():  # bonus: one wide platform, open on the right
    L = Level(BONUS, 420, 300, bonus=True)
    L.start(122, 80)
    L.platform(200, 150, 150, 150)  # 50..350
    L.wall((46, 90), (46, 190))
    for x in (70, 100, 130, 170, 230, 270, 300):
        L.banana(x, 150)
    L.bunch(320, 150)
    L.camera((300, 120), (140, 104))
    return L


def level2():  # ocean, easy: a locked see-saw tips the ball on, bumpers overhead
    L = Level(OCEAN, 600, 380)
    L.start(72, 80)
    L.platform(110, 150, 70, 70)  # 40..180
    L.platform(200, 200, 40, 40, kind=2)  # locked, 160..240
    L.platform(310, 250, 70, 70)  # 240..380
    L.banana(290, 250)
    L.banana(330, 250)
    L.bumper(150, 80)
    L.bumper(300, 150)
    L.goal(406, 300, [G, B, Y])  # 368..444
    L.wall((456, 220), (456, 320))
    L.fallout((20, 350), (580, 350))
    L.camera((406, 270), (250, 200), (90, 104))
    return L


def level3():  # ocean, normal: ride a platform on a loop, drop onto a goal going up and down
    L = Level(OCEAN, 560, 360)
    L.start(102, 80)
    L.path(True, 256, [(120, 160, False, ('plat', 50, 50)), (240, 160, True, None),
                       (240, 170, False, None), (120, 170, False, None)])
    for x in (150, 200, 250):
        L.banana(x, 160)
    L.path(False, 256, [(330, 230, False, ('goal', [G, B, Y])), (330, 270, False, None)])  # 292..368
    L.wall((380, 190), (380, 300))
    L.bumper(450, 200)
    L.fallout((20, 340), (540, 340))
    L.camera((330, 200), (200, 130), (120, 104))
    return L


def level4():  # volcano, normal: a chain of three steps, fans, a locked platform aside
    L = Level(VOLCANO, 640, 380)
    L.start(72, 80)
    L.platform(110, 150, 70, 70)  # 40..180
    L.fan(60, 120, right=True)  # pushes the ball off the start
    L.chain([(215, 200, 35, 35), (285, 240, 35, 35), (355, 280, 35, 35)])  # 180..390
    L.goal(420, 330, [G, R])  # 394..446
    L.wall((456, 290), (456, 350))
    L.fan(540, 300, right=False)
    L.platform(560, 250, 40, 40, kind=2)
    L.fallout((20, 360), (620, 360))
    L.camera((420, 300), (285, 210), (90, 104))
    return L


def level5():  # volcano, hard: ride a platform along a path that turns back
    L = Level(VOLCANO, 640, 380)
    L.start(122, 80)
    L.wall((46, 100), (46, 200))
    L.path(False, 320, [(140, 150, False, ('plat', 45, 45)), (260, 150, True, None), (380, 150, False, None)])
    L.bumper(200, 90)
    L.bumper(320, 90)
    L.goal(460, 220, [Y, R])  # 434..486
    L.wall((496, 180), (496, 250))
    L.fallout((20, 300), (300, 300))
    L.fallout((300, 310), (620, 310))
    L.camera((460, 190), (260, 120), (140, 104))
    return L


def level6():  # jungle, hard: fans both ways, a chain, four-colour goal
    L = Level(JUNGLE, 760, 420)
    L.start(72, 80)
    L.platform(110, 150, 70, 70)  # 40..180
    L.fan(60, 120, right=True)
    L.banana(130, 150)
    L.chain([(215, 200, 35, 35), (285, 240, 35, 35), (355, 280, 35, 35)])  # 180..390
    L.banana(215, 200)
    L.banana(285, 240)
    L.bunch(355, 280)
    L.platform(460, 330, 70, 70)  # 390..530
    L.goal(580, 380, [G, B, Y, R])  # 530..630
    L.wall((640, 330), (640, 400))
    L.fan(700, 350, right=False)
    L.fallout((20, 405), (740, 405))
    L.camera((580, 350), (355, 250), (90, 104))
    return L


LEVELS = [level0, level1, level2, level3, level4, level5, level6]
LEVELS_MENU = [[0, 2], [3, 4], [5, 6]]           # per difficulty
LEVELS_INGAME = [[0, 1, 2], [3, 4], [5, 6]]
for n, make in enumerate(LEVELS):
    RES[65585 + n] = make().data()

# ---------------------------------------------------------------- arrays (65633)

offsets = []
for sid in range(20):
    _, w, h = SPRITES[sid][:3]
    offsets += [w // 2, h // 2]
ARRAYS = [
    [0, 8, 35, 1, 13, 1, 5, 18, 17, 6, 8, 8, 8],   # N_TYPE_INTS
    [0, 0, 5, 0, 0, 0, 0, 2, 2, 0, 1, 2, 1],       # N_TYPE_INTS2
    [0, 2, 8, 1, 0, 0, 0, 0, 1, 2, 0, 0, 0],       # N_TYPE_BOOLEANS
    [0, 1, 3, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0],       # N_TYPE_OBJECTS
    [0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0],       # N_TYPE_IMAGES
    [G, G, B, B, Y, Y, R, R],                      # GOAL_TYPE_MAPPING
    offsets,                                       # SPRITE_PAINT_OFFSETS
    [0],                                           # PAINT_OFFSETS
] + LEVELS_MENU + LEVELS_INGAME
RES[65633] = b''.join(pack('b', len(a)) + bytes(a) for a in ARRAYS)

# ---------------------------------------------------------------- texts and sounds

PARAMS = {7: ' %0', 21: ' %0', 23: ' %0', 34: ' %0', 113: ' %0', 115: ' %0', 120: ' %0 %1'}
TEXT_IDS = list(range(1, 42)) + [55] + list(range(82, 108)) + list(range(109, 117)) + [120]
RES[65640] = ''.join('%d=#%d%s\n' % (i, i, PARAMS.get(i, '')) for i in TEXT_IDS).encode('utf-8')

for t in range(1, 8):
    RES[65640 + t] = wav_silence()

# ---------------------------------------------------------------- write

os.makedirs(OUT, exist_ok=True)
for rid, data in sorted(RES.items()):
    with open(os.path.join(OUT, str(rid)), 'wb') as f:
        f.write(data)
print('wrote %d resources to %s' % (len(RES), os.path.normpath(OUT)))
