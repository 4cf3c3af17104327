/*
 * Models one map object, such as the player actor, a follower, a patroller, a chest or a bubble,
 * read from a binary record by load and given its role by initSprite from bits in flags. Each
 * frame, runBehavior handles input for the scene's selected actor or runs one flag-chosen behavior
 * for other sprites, and update applies velocity or the follow trail. draw(Graphics) renders the
 * current tile and then advances it with tickAnim. Script hooks work by copying this sprite's
 * chunk, index and animation into the scene's event fields and then calling runTriggers with a
 * code. aiState and spawnSerial are static, so follow mode and the chest serial counter are shared
 * by all sprites.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 精灵 — 游戏中的角色/NPC/可互动对象。
 *
 * 一个完整的游戏角色需要包含以下信息：
 * - 位置和图层组
 * - 动画（帧序列）
 * - 碰撞盒和攻击盒
 * - 脚本参数（宝箱奖励等）
 * - 跟随和AI状态
 *
 * 每个精灵都有一个碰撞盒（bounds），表示精灵占据的矩形区域。
 * 攻击盒（attackBox）表示精灵的攻击范围。
 */
public class Sprite {

    // ---- 所属场景 ----
    public GameScene scene;       // 精灵所属的场景实例

    // ---- 动画状态 ----
    public short spriteIndex;     // 在场景精灵表中的序号，触发事件时作为 eventSprite 传给场景
    /**
     * Passed to the scene as eventChunk together with spriteIndex and animIndex whenever a trigger
     * fires, so handlers can tell which sprite caused it.
     */
    public short chunkIndex;      // 动画块编号，从数据中读取，触发事件时作为 eventChunk 传给场景
    public Animation frames;      // 动画帧数据
    public int animIndex;          // 当前动画编号
    public int prevAnimIndex;     // 切换前的动画编号
    public int frameNo;           // 当前动画中的帧序号
    /**
     * Low 10 bits of the current partFrames entry; only setAnim, setFrame and tickAnim refresh it,
     * so it can lag when animIndex is written directly.
     */
    public int tileId;             // 当前显示的帧图索引
    /**
     * Reset to 0 on each frame change; tickAnim advances the frame once this reaches the duration
     * stored in the entry's top six bits.
     */
    public int frameTicks;         // 当前帧已经持续的tick数
    public boolean loop = true;    // 是否循环播放
    public boolean animDone;       // 动画是否播放完毕

    // ---- 位置和图层组 ----
    public int layerGroup;         // 绘制所在的图层组
    /**
     * Compared for equality in the non-ignoring collision checks, so sprites with different values
     * never block or meet. Set from tile codes by updateTerrain and resolveWalls; the value 8
     * makes resolveWalls skip walls and makes input use runSpeed.
     */
    public int moveState;          // 移动状态（由地形和模式决定）
    /**
     * Bits 0-3, 6 and 7 are copied into booleans at load, and setFlag/getFlag route those bits to
     * the booleans from then on. Bits such as 0x20, 0x100, 0x800, 0x1000 and 10 are read straight
     * from this field.
     */
    public int flags;              // 标志位集合

    // ---- 显示标志 ----
    public boolean flipX;         // 水平翻转
    public boolean flipY;         // 垂直翻转
    /**
     * Writing this field directly skips trigger 11; only setActive(false) fires it.
     */
    public boolean active;         // 是否激活（flags 第2位）
    /**
     * Writing this field directly skips trigger 10, which only setVisible(false) fires. patrol and
     * updateFollow set it directly.
     */
    public boolean visible = true; // 是否显示（flags 第3位）
    /**
     * When set, tickAnim calls setActive(false) as the last frame ends, so trigger 11 fires after
     * any trigger 9.
     */
    public boolean oneShot;        // 动画播放完毕后取消激活
    /**
     * Recomputed only in update for sprites without a follow target; followers keep their last
     * value.
     */
    public boolean onScreen = true; // 是否在屏幕内（用于裁剪优化）
    /**
     * When true, draw ignores the camera offset and update tests overlap against the view
     * rectangle at the origin rather than the camera rectangle.
     */
    public boolean absolute = false; // 是否用绝对坐标（不跟随摄像机）

    // ---- 碰撞参数 ----
    // bounds: { left, top, right, bottom } 碰撞矩形（相对于位置坐标）
    public short[] bounds = new short[0];
    // attackBox: { left, top, right, bottom } 攻击范围矩形
    public short[] attackBox = new short[0];

    // ---- 属性参数表 ----
    // 对于宝箱等可互动对象：
    //   参数[0] = 奖励类型（0=技能 1=物品 其他=金钱）
    //   参数[1] = 技能或物品编号
    //   参数[2] = 是否上锁
    //   参数[3] = 金钱数
    public short[] params = new short[0];
    /**
     * Not read or written by any method in this class.
     */
    public boolean scripted = false;

    // ---- AI状态 ----
    // 跟随模式
    // aiState = 0: 按历史记录滞后跟随
    // aiState = 1: 按历史记录跟随
    // aiState = 2: 与被跟随者位置重合
    public static int aiState = 0;

    /**
     * When non-null, update hands the whole frame to updateFollow and skips velocity, clamping,
     * target moves and screen tests.
     */
    public Sprite follow = null; // 跟随的精灵
    /**
     * Created by setFollow; two slots that stepHistory fills and reads in turn.
     */
    public int[][] history = null;
    // history[i] = { x坐标, y坐标, layerGroup, moveState, 动画编号 % 8, loop ? 1 : 0 }
    // 两条记录循环使用
    private int histWrite = 0;
    /**
     * Slot that stepHistory reads next; it always points at the older of the two records.
     */
    private int histRead = 0;
    /**
     * Counts recorded slots up to 2; below 2, stepHistory only records.
     */
    private int histCount = 0;

    // ---- 运动者AI ----
    // 精灵运动状态
    public int posX;              // 当前X坐标
    public int posY;              // 当前Y坐标
    /**
     * Saved at the start of update before velocity is added; restorePosition returns here and
     * resolveWalls uses it to measure how far the sprite really moved.
     */
    public int prevX;             // 上帧X坐标（用于碰撞后恢复）
    public int prevY;             // 上帧Y坐标
    /**
     * Used only while flag 10 is set; update snaps to it once within one step and then clears the
     * flag.
     */
    public int targetX;           // 目标X坐标（定点移动用）
    public int targetY;           // 目标Y坐标
    /**
     * Also the step used by wall sliding in resolveWalls, and the total speed that fleeFrom splits
     * between the two axes.
     */
    public int speed;             // 移动速度（行走）
    public int runSpeed;          // 移动速度（奔跑）
    public int velX;              // X方向速度
    public int velY;              // Y方向速度

    // 巡逻AI状态
    private int idleTicks = 0;     // 碰到玩家后的暂停计时
    /**
     * Patrol box built by pickPatrolDirection around the position at that moment; one axis has min
     * equal to max, which pins the sprite on that axis.
     */
    private int rangeMinX;        // 巡逻X范围最小值
    private int rangeMinY;        // 巡逻Y范围最小值
    private int rangeMaxX;        // 巡逻X范围最大值
    private int rangeMaxY;        // 巡逻Y范围最大值
    /**
     * Starts true so the first patrol pass that leaves the attack range still runs the reset
     * branch. initSprite sets it false for patrollers.
     */
    private boolean fleeing = true; // 为 true 时处于逃离玩家的状态
    /**
     * Chooses which axis bounces at the range ends; picked at random in pickPatrolDirection.
     */
    private boolean horizontalPatrol = true; // 水平巡逻（false则为垂直）

    // ---- ID跟踪 ----
    // 精灵ID生成器（用于存档精灵开关状态）
    public static int spawnSerial = 0;

    /**
     * True while the selected actor touches an unopened chest or a press-type sprite; interact and
     * checkPressed recompute it every frame.
     */
    public boolean interactable;

    /**
     * Leaves frames and scene null; copyOf uses this and then fills the fields.
     */
    public Sprite() {
    }

    /**
     * 创建带动画资源的精灵
     * @param name 动画资源名
     * @param imageGroup 图片组
     * @param preload 传给 Animation 的加载选项
     */
    public Sprite(String name, int imageGroup, boolean preload) {
        // If loading fails the trace is printed and frames stays null, so setAnim, setFrame and
        // getAnimDuration must not be called on such a sprite.
        try {
            frames = new Animation(name, imageGroup, preload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts hidden and inactive; the fields are written directly, so no trigger fires and a
        // null scene is never touched.
        active = false;
        visible = false;
    }

    /**
     * 创建属于指定场景的精灵
     * @param scene 所属场景
     */
    public Sprite(GameScene scene) {
        // All trigger, collision and terrain methods dereference scene, so sprites built this way
        // are the ones that can run behaviors.
        this.scene = scene;
    }

    /**
     * 从数据流中读取精灵记录
     * 包含位置、图层组、标志、动画、碰撞盒和参数
     */
    public void load(DataInputStream in) throws Exception {
        // Record layout: x, y as shorts, group byte, flags int, two unsigned bytes, two boxes of
        // four shorts, then a counted short list.
        posX = in.readShort();
        posY = in.readShort();
        layerGroup = in.readByte();
        flags = in.readInt();
        flipX = (flags & 0x01) != 0;   // 水平翻转
        flipY = (flags & 0x02) != 0;   // 垂直翻转
        active = (flags & 0x04) != 0;
        visible = (flags & 0x08) != 0;
        oneShot = (flags & 0x40) != 0;
        absolute = (flags & 0x80) != 0;

        // 读取动画编号
        chunkIndex = (short) in.readUnsignedByte();
        animIndex = in.readUnsignedByte();

        // 碰撞盒
        bounds = new short[4];
        // Boxes are stored as left, top, width and height and turned into right and bottom edges
        // here; for example left -8, top -7, width 15, height 10 gives {-8, -7, 7, 3}.
        bounds[0] = in.readShort();
        bounds[1] = in.readShort();
        bounds[2] = in.readShort();
        bounds[2] = (short) (bounds[0] + bounds[2]);
        bounds[3] = in.readShort();
        bounds[3] = (short) (bounds[1] + bounds[3]);

        // 攻击盒
        attackBox = new short[4];
        attackBox[0] = in.readShort();
        attackBox[1] = in.readShort();
        attackBox[2] = in.readShort();
        attackBox[2] = (short) (attackBox[0] + attackBox[2]);
        attackBox[3] = in.readShort();
        attackBox[3] = (short) (attackBox[1] + attackBox[3]);

        // 脚本参数
        short paramCount = in.readShort();
        // A zero count keeps the existing params array, which is the empty default for a fresh
        // sprite.
        if (paramCount != 0) {
            params = new short[paramCount];
            for (int i = 0; i < paramCount; i++) {
                params[i] = in.readShort();
            }
        }
    }

    /**
     * 复制精灵
     */
    public Sprite duplicate() {
        // Shallow where frames is concerned: the copy shares the same Animation object, so
        // releasing either one releases the frames of both.
        return copyOf(this);
    }

    /**
     * Reads fields only from src, not from this. spriteIndex, speeds, target, follow state and
     * patrol state are left at their defaults, while the three box and param arrays are copied so
     * edits to one sprite don't reach the other.
     */
    public Sprite copyOf(Sprite src) {
        Sprite s = new Sprite();
        s.scene = src.scene;
        s.chunkIndex = src.chunkIndex;
        s.frames = src.frames;
        s.animIndex = src.animIndex;
        s.prevAnimIndex = src.prevAnimIndex;
        s.frameNo = src.frameNo;
        s.tileId = src.tileId;
        s.frameTicks = src.frameTicks;
        s.loop = src.loop;
        s.animDone = src.animDone;
        s.layerGroup = src.layerGroup;
        s.moveState = src.moveState;
        s.flags = src.flags;
        s.flipX = src.flipX;
        s.flipY = src.flipY;
        s.visible = src.visible;
        s.active = src.active;
        s.onScreen = src.onScreen;
        s.oneShot = src.oneShot;
        s.absolute = src.absolute;
        s.posX = src.posX;
        s.posY = src.posY;
        s.velX = src.velX;
        s.velY = src.velY;
        // Each array is copied element by element into a new array of the same length, so empty
        // arrays stay empty.
        s.bounds = new short[src.bounds.length];
        System.arraycopy(src.bounds, 0, s.bounds, 0, src.bounds.length);
        s.attackBox = new short[src.attackBox.length];
        System.arraycopy(src.attackBox, 0, s.attackBox, 0, src.attackBox.length);
        s.params = new short[src.params.length];
        System.arraycopy(src.params, 0, s.params, 0, src.params.length);
        return s;
    }

    /**
     * 释放精灵的所有资源
     */
    public void release() {
        // frames is nulled after release so that a second release call does not release it again.
        if (frames != null) {
            frames.release();
            frames = null;
            Game.freeMemory(1);
        }
        // After this, any collision, terrain or param call throws because the arrays are null, so
        // the sprite must be dropped from updates first.
        bounds = null;
        attackBox = null;
        params = null;
        Game.freeMemory(1);
    }

    /**
     * 设置标志位
     * 0: 水平翻转 1: 垂直翻转 2: 激活 3: 显示 6: 播完取消激活 7: 绝对坐标
     * 其他: 对应flags中的位
     */
    public void setFlag(int bit, boolean value) {
        // Bits 2 and 3 go through the setters so that clearing them fires triggers 11 and 10; the
        // other boolean bits are plain assignments.
        if (bit == 0) {
            flipX = value;
        } else if (bit == 1) {
            flipY = value;
        } else if (bit == 2) {
            setActive(value);
        } else if (bit == 3) {
            setVisible(value);
        } else if (bit == 6) {
            oneShot = value;
        } else if (bit == 7) {
            absolute = value;
        } else {
            // Any other bit is stored in flags, for example bit 10, which turns on the target move
            // in update.
            if (value) {
                flags |= (1 << bit);
            } else {
                flags &= ~(1 << bit);
            }
        }
    }

    /**
     * 获取标志位
     */
    public boolean getFlag(int bit) {
        // Boolean-backed bits are read from their fields, not from flags, so the two can disagree
        // after a direct field write.
        if (bit == 0) return flipX;
        if (bit == 1) return flipY;
        if (bit == 2) return active;
        if (bit == 3) return visible;
        if (bit == 6) return oneShot;
        if (bit == 7) return absolute;
        return (flags & (1 << bit)) != 0;
    }

    /**
     * 设置显示状态
     * 设为 false 时触发场景事件 10
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        // Only hiding fires the trigger, and only when Config.overlay is null. The event fields
        // must be set before runTriggers so handlers can read them.
        if (!visible && Config.overlay == null) {
            scene.eventChunk = chunkIndex;
            scene.eventSprite = spriteIndex;
            scene.eventAnim = animIndex;
            scene.runTriggers(10);
        }
    }

    /**
     * 设置激活状态
     * 设为 false 时触发场景事件 11
     */
    public void setActive(boolean active) {
        this.active = active;
        // Mirrors setVisible but fires trigger 11; tickAnim reaches this through oneShot.
        if (!active && Config.overlay == null) {
            scene.eventChunk = chunkIndex;
            scene.eventSprite = spriteIndex;
            scene.eventAnim = animIndex;
            scene.runTriggers(11);
        }
    }

    /**
     * 设置属性参数
     */
    public void setParam(int index, int value) {
        // Indexes past the end are ignored rather than grown, so callers can write optional params
        // without a length check.
        if (index >= params.length) {
            return;
        }
        params[index] = (short) value;
    }

    /**
     * 获取属性参数
     */
    public short getParam(int index) {
        // Returns -1 for any index past the end, so -1 can't be told apart from a stored -1.
        if (index >= params.length) {
            return -1;
        }
        return params[index];
    }

    /**
     * 切换到另一个动画
     * 每个动画包含多个帧，通过partFrames[animIndex][frameNo]引用帧图索引
     */
    public void setAnim(int animId, boolean force) {
        // Without force, asking for the current animation keeps its frame and timer running, which
        // is what lets handleInput call this every frame.
        if (!force && animIndex == animId) {
            return;
        }
        prevAnimIndex = animIndex;
        animIndex = animId;
        frameNo = 0;
        // A negative id changes animIndex but leaves tileId as it was.
        if (animIndex >= 0) {
            // Ids beyond the table wrap; with 12 animations, id 14 shows the first tile of
            // animation 2 while animIndex stays 14.
            if (animIndex < frames.partFrames.length) {
                tileId = frames.partFrames[animIndex][0] & 0x03FF;
            } else {
                tileId = frames.partFrames[animIndex % frames.partFrames.length][0] & 0x03FF;
            }
        }
        frameTicks = 0;
        animDone = false;
    }

    /**
     * 设置动画中的当前帧
     */
    public void setFrame(int idx) {
        // The index wraps by the animation's length; for a 4-frame animation, setFrame(6) shows
        // frame 2.
        int actual = idx % frames.partFrames[animIndex].length;
        frameNo = actual;
        tileId = frames.partFrames[animIndex][actual] & 0x03FF;
        frameTicks = 0;
    }

    /**
     * 设置动画并立刻跳到指定帧
     */
    public void startAnim(int animId, int frameId) {
        // force=true restarts the animation even when the id is unchanged, so the frame set next
        // is not later overwritten.
        setAnim(animId, true);
        setFrame(frameId);
    }

    /**
     * 更新动画状态
     * 动画播放按每帧的duration控制：
     * duration = (partFrames中的第15-10位) — 单位是tick
     * 循环播放时回到第0帧
     */
    public void tickAnim() {
        // The guard skips the frame step when frames is missing or the indexes are out of range,
        // but frameTicks still grows.
        frameTicks++;
        if (frames != null && animIndex < frames.partFrames.length && frameNo < frames.partFrames[animIndex].length) {
            // Duration is the top six bits of the 16-bit entry; for entry 0x0C05 this gives 3
            // ticks, and tileId becomes 5 from the low ten bits.
            int dur = (frames.partFrames[animIndex][frameNo] & 0xFFFF) >> 10;
            // A duration of 0 advances on every call, as does 1, because frameTicks has already
            // been incremented.
            if (frameTicks >= dur) {
                frameNo++;
                if (frameNo >= frames.partFrames[animIndex].length) {
                    animDone = true;
                    // Flag 0x100 sprites report the end of each pass through trigger 9, once per
                    // loop for looping animations.
                    if ((flags & 0x100) != 0 && Config.overlay == null) {
                        scene.eventChunk = chunkIndex;
                        scene.eventSprite = spriteIndex;
                        scene.eventAnim = animIndex;
                        scene.runTriggers(9);
                    }
                    if (oneShot && animDone) {
                        setActive(false);
                    }
                    // A non-looping animation steps back to its last frame and stays there, and
                    // animDone stays true until setAnim clears it.
                    if (loop) {
                        frameNo = 0;
                    } else {
                        frameNo--;
                    }
                }
                tileId = frames.partFrames[animIndex][frameNo] & 0x03FF;
                frameTicks = 0;
            }
        }
    }

    /**
     * 获取当前动画总时长
     */
    public int getAnimDuration() {
        // Sums the six-bit durations; frames of 3, 3 and 6 ticks give 12. animIndex must be a
        // valid row here, because unlike setAnim this method does not wrap.
        int total = 0;
        for (int i = 0; i < frames.partFrames[animIndex].length; i++) {
            total += (frames.partFrames[animIndex][i] & 0xFFFF) >> 10;
        }
        return total;
    }

    /**
     * 绘制当前帧
     * 考虑翻转、屏幕偏移
     */
    public void draw(Graphics g, int camX, int camY) {
        int px = posX;
        int py = posY;
        // Camera coordinates are subtracted only for world-space sprites; absolute ones are drawn
        // at posX and posY as they are.
        if (!absolute) {
            px = posX - camX;
            py = posY - camY;
        }
        frames.draw(g, px, py, flipX, flipY, tileId);
    }

    // --------------------------------------------------------
    //  跟随AI
    // --------------------------------------------------------

    /**
     * 启动跟随AI
     * 记录被跟随者当前的运动数据作为第一条历史
     */
    public void setFollow(Sprite target) {
        // Seeds slot 0 with the target's state and snaps this sprite onto the target, so the trail
        // starts from a shared point. histCount 1 makes the next step record slot 1 before any
        // reading.
        follow = target;
        history = new int[2][6];
        history[0][0] = target.posX;
        history[0][1] = target.posY;
        history[0][2] = target.layerGroup;
        history[0][3] = target.moveState;
        history[0][4] = target.animIndex;
        loop = target.loop;
        histWrite = 0;
        histCount = 1;
        posX = target.posX;
        posY = target.posY;
        histRead = 0;
        layerGroup = target.layerGroup;
        moveState = target.moveState;
    }

    /**
     * 跟随逻辑
     * 根据aiState决定跟随行为：
     * 0：按历史记录滞后跟随（需要时重新开始跟随）
     * 1：按历史记录跟随
     * 2：与被跟随者位置重合
     */
    private void updateFollow() {
        // aiState is static, so every follower switches mode at once when switchMode changes it.
        switch (aiState) {
            case 0: // 需要时重新开始跟随
                // A follower hidden by mode 2 reseeds its trail on the leader when mode 0 returns,
                // instead of replaying stale positions.
                if (!visible) {
                    visible = true;
                    // Facing is taken as animIndex modulo 8, so run animations 8-11 map back to
                    // 0-3.
                    setFollow(follow);
                    setAnim(follow.animIndex % 8, true);
                }
                stepHistory();
                break;
            case 1:
                visible = true;
                stepHistory();
                break;
            case 2: // 与被跟随者重合
                // Mode 2 keeps the follower stacked on the leader and hides it once, copying group
                // and moveState only on that first hidden frame.
                posX = follow.posX;
                posY = follow.posY;
                if (visible) {
                    layerGroup = follow.layerGroup;
                    moveState = follow.moveState;
                    visible = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 单步更新历史数据
     * 历史数据是两条记录的循环缓冲区
     * 记录够两条后，从较旧的一条取出位置、图层组和动画；
     * 被跟随者移动时，用它的当前状态覆盖这条记录
     */
    private void stepHistory() {
        // The first call after setFollow only records, so the follower stays on the seed point for
        // one frame.
        if (histCount < 2) {
            // 还没积累两个记录，继续记录
            histWrite = (histWrite + 1) % 2;
            history[histWrite][0] = follow.posX;
            history[histWrite][1] = follow.posY;
            history[histWrite][2] = follow.layerGroup;
            history[histWrite][3] = follow.moveState;
            history[histWrite][4] = follow.animIndex % 8;
            history[histWrite][5] = follow.loop ? 1 : 0;
            histCount++;
        } else {
            // 已有两个记录：读取最旧的记录作为当前帧位置
            posX = history[histRead][0];
            posY = history[histRead][1];
            layerGroup = history[histRead][2];
            moveState = history[histRead][3];
            loop = history[histRead][5] == 1;
            // force is false so a repeated facing keeps its walk cycle running instead of
            // restarting it.
            setAnim(history[histRead][4], false);
            velX = follow.velX;
            velY = follow.velY;
            // When the leader stands still nothing is recorded, so the follower freezes on its
            // current record instead of closing the gap.
            if (follow.velX == 0 && follow.velY == 0) {
                // 被跟随者停止移动，自己也停下
                velX = 0;
                velY = 0;
            } else {
                // 被跟随者移动，记录新的位置
                histWrite = histRead;
                history[histWrite][0] = follow.posX;
                history[histWrite][1] = follow.posY;
                history[histWrite][2] = follow.layerGroup;
                history[histWrite][3] = follow.moveState;
                history[histWrite][4] = follow.animIndex % 8;
                history[histWrite][5] = follow.loop ? 1 : 0;
                histRead = (histRead + 1) % 2;
            }
        }
    }

    // --------------------------------------------------------
    //  每帧更新
    // --------------------------------------------------------

    /**
     * 每帧更新精灵状态
     * 处理：跟随AI、移动、边界限制、定点移动、屏幕裁剪
     */
    public void update() {
        // Followers return here, so their position comes only from the history trail and no
        // clamping or wall logic applies.
        if (follow != null) {
            updateFollow();
            return;
        }
        prevX = posX;
        prevY = posY;
        posX += velX;
        posY += velY;
        // 边界限制（仅主角）
        if (this == scene.selectedActor) {
            posX = GameUtil.clamp(posX, 0 - bounds[0], scene.pixelWidth - bounds[2]);
            posY = GameUtil.clamp(posY, 0 - bounds[1], scene.pixelHeight - bounds[3]);
        }
        // 定点移动
        if (getFlag(10)) {
            int diffX = Math.abs(posX - targetX);
            int diffY = Math.abs(posY - targetY);
            if (diffX <= Math.abs(velX)) {
                posX = targetX;
            }
            if (diffY <= Math.abs(velY)) {
                posY = targetY;
            }
            // Stops only when both axes are on target, then clears flag 10 through setFlag so the
            // move ends exactly once.
            if (posX == targetX && posY == targetY) {
                velX = 0;
                velY = 0;
                setFlag(10, false);
            }
        }
        // 裁剪：是否在画面内
        if (absolute) {
            // 绝对坐标：检查与屏幕的重叠
            onScreen = posX + bounds[2] >= 0
                    && posX + bounds[0] <= scene.viewWidth
                    && posY + bounds[3] >= 0
                    && posY + bounds[1] <= scene.viewHeight;
        } else {
            // 相对坐标：检查与摄像机视野的重叠
            onScreen = posX + bounds[2] >= scene.cameraX
                    && posX + bounds[0] <= scene.cameraX + scene.viewWidth
                    && posY + bounds[3] >= scene.cameraY
                    && posY + bounds[1] <= scene.cameraY + scene.viewHeight;
        }
    }

    /**
     * 恢复到上一帧的位置
     * 用于被阻挡时回退
     */
    public void restorePosition() {
        posX = prevX;
        posY = prevY;
    }

    // --------------------------------------------------------
    //  碰撞检测
    // --------------------------------------------------------

    /**
     * 检测与另一个精灵的碰撞
     * @param other 另一个精灵
     * @param ignoreState 是否忽略moveState（true=仅检查范围，false=必须同moveState）
     */
    public boolean collidesWith(Sprite other, boolean ignoreState) {
        // A null partner never collides, which lets callers pass an absent follower without a
        // check.
        if (other == null) {
            return false;
        }
        // 这个精灵和另一个精灵的矩形碰撞盒是否相交
        boolean intersects = GameUtil.rectsOverlap(
                posX + bounds[0], posY + bounds[1],
                posX + bounds[2], posY + bounds[3],
                other.posX + other.bounds[0], other.posY + other.bounds[1],
                other.posX + other.bounds[2], other.posY + other.bounds[3]);
        // With ignoreState true, sprites on different moveState values still meet; triggers use
        // this, while blocking and battles pass false.
        if (ignoreState) {
            return intersects;
        }
        return moveState == other.moveState && intersects;
    }

    /**
     * 检测攻击和另一个精灵的碰撞
     * @param other 另一个精灵
     * @param ignoreState 是否忽略moveState
     */
    public boolean attackHits(Sprite other, boolean ignoreState) {
        // Tests this sprite's attackBox against the other sprite's bounds, not its attack box, so
        // the hit is one-way.
        if (other == null) {
            return false;
        }
        boolean intersects = GameUtil.rectsOverlap(
                posX + attackBox[0], posY + attackBox[1],
                posX + attackBox[2], posY + attackBox[3],
                other.posX + other.bounds[0], other.posY + other.bounds[1],
                other.posX + other.bounds[2], other.posY + other.bounds[3]);
        if (ignoreState) {
            return intersects;
        }
        return moveState == other.moveState && intersects;
    }

    // --------------------------------------------------------
    //  行为AI
    // --------------------------------------------------------

    /**
     * 初始化精灵行为
     * 根据标志位设置不同类型的精灵：
     * 0x20:   玩家控制的角色
     * 0x800:  巡逻
     * 0x1000: 宝箱
     * 0x4000: 气泡
     */
    public void initSprite() {
        // 玩家精灵
        if ((flags & 0x20) != 0) {
            // Registers the actor in scene.actorsById at params[0] and replaces the loaded box
            // with a fixed 15 by 10 box; load must have run first so bounds has four slots.
            scene.actorsById[params[0]] = this;
            speed = 8;
            runSpeed = 10;
            bounds[0] = -8;
            bounds[1] = -7;
            bounds[2] = 7;
            bounds[3] = 3;
        }
        // Called for every sprite before the type branches so that patrol and chest sprites start
        // with a moveState taken from their tiles.
        updateTerrain();
        // 巡逻精灵
        if ((flags & 0x800) != 0) {
            // speed is set before pickPatrolDirection because that method multiplies the random
            // direction by speed.
            speed = 2;
            fleeing = false;
            pickPatrolDirection();
            // A 64 by 64 range centred on the sprite; enlargeAttackBox and shrinkAttackBox scale
            // it while fleeing.
            attackBox[0] = -32;
            attackBox[1] = -32;
            attackBox[2] = 32;
            attackBox[3] = 32;
        } else if ((flags & 0x1000) != 0) {
            // 已打开过的宝箱使用动画1
            animIndex = (Game.spriteCycleDone[Game.mapId] & (1 << spawnSerial)) != 0 ? 1 : 0;
            histWrite = spawnSerial;
            spawnSerial++;
        } else if ((flags & 0x4000) != 0) {
            // The last sprite with 0x4000 to init becomes the scene's bubble, which showBubble
            // needs. oneShot makes it turn inactive once its animation ends.
            scene.bubbleSprite = this;
            oneShot = true;
        }
    }

    /**
     * 每个精灵关联的AI行为
     * 根据精灵的类型调用不同的行为函数
     */
    public void runBehavior() {
        // The selected actor only reads input; it does not fire its own contact triggers or run a
        // type behavior.
        if (this == scene.selectedActor) {
            handleInput();
            return;
        }
        // Contact triggers run before the type behavior, whatever the type; only the first
        // matching type bit in this chain runs.
        checkCollisions();
        if ((flags & 0x800) != 0) {
            patrol();
        } else if ((flags & 0x200) != 0) {
            adjustChain();
        } else if ((flags & 0x1000) != 0) {
            interact();
        } else if ((flags & 0x2000) != 0) {
            checkPressed();
        } else if ((flags & 0x8000) != 0) {
            saveGame();
        } else if ((flags & 0x10000) != 0 || (flags & 0x4000) != 0) {
        }
    }

    /**
     * 阻挡玩家及其跟随者：重叠时让其回到上一帧位置
     */
    public void adjustChain() {
        // Requires a matching moveState, so a blocker only stops the actor and up to two chained
        // followers on the same level.
        if (collidesWith(scene.selectedActor, false)) {
            scene.selectedActor.restorePosition();
        }
        if (scene.selectedActor.follow != null) {
            if (collidesWith(scene.selectedActor.follow, false)) {
                scene.selectedActor.follow.restorePosition();
            }
            if (scene.selectedActor.follow.follow != null && collidesWith(scene.selectedActor.follow.follow, false)) {
                scene.selectedActor.follow.follow.restorePosition();
            }
        }
    }

    /**
     * 检测精灵碰撞
     */
    public void checkCollisions() {
        // Triggers 4 and 5 ignore moveState; the scene's event fields describe this sprite.
        if (collidesWith(scene.selectedActor, true)) {
            scene.eventChunk = chunkIndex;
            scene.eventSprite = spriteIndex;
            scene.eventAnim = animIndex;
            scene.runTriggers(4);
        }
        if (attackHits(scene.selectedActor, true)) {
            scene.eventChunk = chunkIndex;
            scene.eventSprite = spriteIndex;
            scene.eventAnim = animIndex;
            scene.runTriggers(5);
        }
        // Sprites with flag 0x100 also meet other active 0x100 sprites through triggers 6 and 7,
        // with the partner in the eventTarget fields.
        if ((flags & 0x100) != 0) {
            for (int j = 0; j < scene.spriteCount; j++) {
                if (scene.sprites[j] == null || !scene.sprites[j].active
                        || (scene.sprites[j].flags & 0x100) == 0 || scene.sprites[j] == this) {
                    continue;
                }
                if (collidesWith(scene.sprites[j], true)) {
                    scene.eventChunk = chunkIndex;
                    scene.eventSprite = spriteIndex;
                    scene.eventAnim = animIndex;
                    scene.eventTargetChunk = scene.sprites[j].chunkIndex;
                    scene.eventTargetSprite = scene.sprites[j].spriteIndex;
                    scene.eventTargetAnim = scene.sprites[j].animIndex;
                    scene.runTriggers(6);
                }
                if (attackHits(scene.sprites[j], true)) {
                    scene.eventChunk = chunkIndex;
                    scene.eventSprite = spriteIndex;
                    scene.eventAnim = animIndex;
                    scene.eventTargetChunk = scene.sprites[j].chunkIndex;
                    scene.eventTargetSprite = scene.sprites[j].spriteIndex;
                    scene.eventTargetAnim = scene.sprites[j].animIndex;
                    scene.runTriggers(7);
                }
            }
        }
    }

    // --------------------------------------------------------
    //  巡逻AI
    // --------------------------------------------------------

    public void patrol() {
        // 碰到玩家后暂停
        if (!visible) {
            // While hidden after a battle the sprite stands still; params[0] equal to 1 lets it
            // reappear after 200 frames.
            velX = 0;
            velY = 0;
            idleTicks++;
            if (idleTicks >= 200 && params[0] == 1) {
                visible = true;
            }
            return;
        }
        // 巡逻时限制在巡逻范围内
        if (!fleeing) {
            // The clamp runs before the bounce test so that the sprite lands exactly on a range
            // end, which the equality checks below need.
            posX = GameUtil.clamp(posX, rangeMinX, rangeMaxX);
            posY = GameUtil.clamp(posY, rangeMinY, rangeMaxY);
        }
        // 地形阻挡
        resolveWalls();
        // 检查是否碰到玩家
        if (visible && collidesWith(scene.selectedActor, false) && params.length >= 2) {
            idleTicks = 0;
            visible = false;
            // 随机选择一个参数
            int pick = GameUtil.randomRange(1, params.length - 1);
            short levelId = params[pick];
            Game.scene.drawFlash(Game.graphics, 5, 0);
            DialogUi.drawLoadingProgress(5);
            int endResult = new Config().runBattle(levelId, 1, 0);
            // A result of 2 from runBattle calls changeScene with 0 and -1 for the remaining
            // arguments.
            if (2 == endResult) {
                Game.changeScene(0, -1, -1, -1);
            }
            return;
        }
        // 玩家进入攻击盒范围时逃离
        if (attackHits(scene.selectedActor, false)) {
            // On first entering the range the box grows and speed becomes 6, so the sprite leaves
            // the range only after the player is farther away.
            if (!fleeing) {
                fleeing = true;
                enlargeAttackBox();
                speed = 6;
            }
            // dx and dy are the sprite's offset from the player.
            fleeFrom(posX - scene.selectedActor.posX, posY - scene.selectedActor.posY);
        } else {
            // On leaving the range the box shrinks back, speed returns to 2, and a new patrol box
            // is built around the current spot.
            if (fleeing) {
                fleeing = false;
                shrinkAttackBox();
                speed = 2;
                pickPatrolDirection();
            }
            if (horizontalPatrol) {
                // Reversing only at exact range ends works because speed 2 and the clamp bring
                // posX onto the bound; anim 3 is used for positive velX and 2 for negative.
                if (posX == rangeMinX || posX == rangeMaxX) {
                    velX *= -1;
                    if (velX > 0) {
                        setAnim(3, true);
                    } else {
                        setAnim(2, true);
                    }
                }
            } else if (posY == rangeMinY || posY == rangeMaxY) {
                velY *= -1;
                if (velY > 0) {
                    setAnim(1, true);
                } else {
                    setAnim(0, true);
                }
            }
        }
    }

    private void pickPatrolDirection() {
        // Axis and direction come from randomRange; the other axis gets a zero-width range so the
        // clamp pins it.
        horizontalPatrol = GameUtil.randomRange(0, 1) == 0;
        int range = GameUtil.randomRange(16, 24);
        if (horizontalPatrol) {
            rangeMinX = posX - range;
            rangeMaxX = posX + range;
            rangeMinY = posY;
            rangeMaxY = posY;
            velX = (GameUtil.randomRange(0, 1) == 0 ? 1 : -1) * speed;
            velY = 0;
        } else {
            rangeMinY = posY - range;
            rangeMaxY = posY + range;
            rangeMinX = posX;
            rangeMaxX = posX;
            velY = (GameUtil.randomRange(0, 1) == 0 ? 1 : -1) * speed;
            velX = 0;
        }
    }

    /**
     * Splits speed between the axes by the size of each offset: speed 6 with dx 30 and dy 10 gives
     * 6*30/40 = 4 on x and 2 on y.
     */
    private void fleeFrom(int dx, int dy) {
        int absDX = Math.abs(dx);
        int absDY = Math.abs(dy);
        int spdX = speed;
        int spdY = speed;
        if (absDX != 0 || absDY != 0) {
            spdX = (speed * absDX) / (absDX + absDY);
            spdY = speed - spdX;
        }
        // A positive offset gives a negative velocity; on a zero offset, velocity is positive full
        // speed on both axes.
        velX = (dx > 0 ? -1 : 1) * spdX;
        velY = (dy > 0 ? -1 : 1) * spdY;
    }

    // 攻击盒扩大
    private void enlargeAttackBox() {
        // Multiplying before dividing keeps integer precision: -32 becomes -48, and
        // shrinkAttackBox turns -48 back into -32.
        attackBox[0] *= 3;
        attackBox[1] *= 3;
        attackBox[2] *= 3;
        attackBox[3] *= 3;
        attackBox[0] /= 2;
        attackBox[1] /= 2;
        attackBox[2] /= 2;
        attackBox[3] /= 2;
    }

    private void shrinkAttackBox() {
        attackBox[0] *= 2;
        attackBox[1] *= 2;
        attackBox[2] *= 2;
        attackBox[3] *= 2;
        attackBox[0] /= 3;
        attackBox[1] /= 3;
        attackBox[2] /= 3;
        attackBox[3] /= 3;
    }

    // --------------------------------------------------------
    //  可互动行为
    // --------------------------------------------------------

    public void interact() {
        // Touching ignores moveState; interactable is shown only while the chest is still closed
        // (animation 0).
        if (collidesWith(scene.selectedActor, true)) {
            if (animIndex == 0) {
                interactable = true;
            } else {
                interactable = false;
            }
            // The reward is given only on a press of key 256, not while it is held, so each press
            // opens the chest at most once.
            if (!Screen.isPressed(256)) {
                return;
            }
            if (animIndex == 0) {
                // params[2] non-zero marks a locked chest, which needs Game.hasKey.
                if (params[2] != 0 && !Game.hasKey) {
                    String msg = "\u7BB1\u5B50\u662F\u9501\u7740\u7684|\u8BF7\u5B66\u4E60\u5999\u624B\u7A7A\u7A7A";
                    DialogUi.showMessage(Game.graphics, msg, 15, 1);
                } else {
                    String reward;
                    // params[0] picks the reward: 0 gives equipment params[1], 1 gives item
                    // params[1], and any other value gives params[3] gold.
                    if (params[0] == 0) {
                        Game.party.addEquipment(params[1], 1);
                        reward = Database.equipmentNames[params[1]][0];
                    } else if (params[0] == 1) {
                        Game.party.addItem(params[1], 1);
                        reward = Database.itemNames[params[1]][0];
                    } else {
                        Game.party.gold += params[3];
                        reward = "\u5F97\u5230" + params[3] + "\u91D1";
                    }
                    // Switching to animation 1 and setting the serial bit marks the chest opened
                    // now and for later loads of this map.
                    setAnim(1, false);
                    Game.spriteCycleDone[Game.mapId] |= (1 << histWrite);
                    StringBuffer text = new StringBuffer();
                    if (params[2] == 1) {
                        text.append("\u65BD\u5C55\u5999\u624B\u7A7A\u7A7A|");
                    }
                    text.append("\u83B7\u5F97");
                    text.append(reward);
                    DialogUi.showMessage(Game.graphics, text.toString(), 15, 1);
                }
            } else if (params[0] != 0 && params[0] != 1 && params[1] != 0 && params[1] == 1) {
            }
        } else {
            interactable = false;
        }
    }

    public void checkPressed() {
        if (collidesWith(scene.selectedActor, true)) {
            interactable = true;
            // interactable is cleared on the press frame, so anything reading it sees the press
            // consume the prompt.
            if (Screen.isPressed(256)) {
                interactable = false;
            }
        } else {
            interactable = false;
        }
    }

    // --------------------------------------------------------
    //  保存行为
    // --------------------------------------------------------

    public void saveGame() {
        // Needs the same moveState; while touching, bubble 3 is requested every frame.
        if (collidesWith(scene.selectedActor, false)) {
            showBubble(3);
            // The prompt is shown only after the special key, and saving happens only if it
            // returns true.
            if (Screen.isSpecialPressed()
                    && DialogUi.showPrompt(Game.graphics, "\u662F\u5426\u786E\u5B9A\u8981\u5B58\u6863?")) {
                Game.archive(1);
                DialogUi.showMessage(Game.graphics, "\u5B58\u6863\u5B8C\u6210!", 10, 1);
            }
        }
    }

    // --------------------------------------------------------
    //  玩家输入
    // --------------------------------------------------------

    /**
     * 显示气泡
     */
    public void showBubble(int bubbleType) {
        // An active bubble is left alone, so the first request wins until it finishes and
        // deactivates.
        if (!scene.bubbleSprite.active) {
            scene.bubbleSprite.setAnim(bubbleType, true);
            scene.bubbleSprite.active = true;
            scene.bubbleSprite.visible = true;
            scene.bubbleSprite.loop = true;
            scene.bubbleSprite.posX = posX;
            // Placed 25 pixels above this sprite's position.
            scene.bubbleSprite.posY = posY - 25;
        }
    }

    /**
     * 处理玩家输入
     * 方向键控制移动（括号内为普通/moveState==8 时的动画）：
     * 键1:  向上移动（动画4/8）
     * 键16: 向下移动（动画5/9）
     * 键64: 向左移动（动画6/10）
     * 键4:  向右移动（动画7/11）
     * 键8:  切换模式
     * 键32: 显示提示
     */
    public void handleInput() {
        // 检查碰撞
        resolveWalls();
        velX = 0;
        velY = 0;
        // Keys are checked in order up, down, left, right, so only one direction applies and
        // diagonals can't happen.
        if (Screen.isPressed(1) || Screen.isHeld(1)) {
            velX = 0;
            velY = -speed;
            loop = true;
            // moveState 8 uses runSpeed and animations 8-11; otherwise speed and animations 4-7.
            if (moveState == 8) {
                velY = -runSpeed;
                setAnim(8, false);
            } else {
                velY = -speed;
                setAnim(4, false);
            }
        } else if (Screen.isPressed(16) || Screen.isHeld(16)) {
            velX = 0;
            loop = true;
            if (moveState == 8) {
                velY = runSpeed;
                setAnim(9, false);
            } else {
                velY = speed;
                setAnim(5, false);
            }
        } else if (Screen.isPressed(64) || Screen.isHeld(64)) {
            velY = 0;
            loop = true;
            if (moveState == 8) {
                velX = -runSpeed;
                setAnim(10, false);
            } else {
                velX = -speed;
                setAnim(6, false);
            }
        } else if (Screen.isPressed(4) || Screen.isHeld(4)) {
            velY = 0;
            loop = true;
            if (moveState == 8) {
                velX = runSpeed;
                setAnim(11, false);
            } else {
                velX = speed;
                setAnim(7, false);
            }
        } else {
            // 不动的时候，保持当前面向的动画
            setAnim((animIndex >> 3 << 3) + animIndex % 4, false);
            // 处理功能键
            if (Screen.isPressed(8)) {
                // Mode switching is refused with a message while Game.variables[0] is below 323.
                if (Game.variables[0] < 323) {
                    DialogUi.showMessage(Game.graphics,
                            "\u5267\u60C5\u672A\u5F00\u542F", 10, 0);
                } else {
                    switchMode();
                }
            } else if (Screen.isPressed(32) && Game.keyHint.length() > 0) {
                DialogUi.showNoticeBox(Game.graphics, null, Screen.screenWidth, 0, 0,
                        Screen.screenHeight, 34, false);
                scene.showDialog(-1, Game.keyHintIndex, "\u97E6\u7235\u7237",
                        "\u63D0\u793A\uff1A" + Game.keyHint);
            }
        }
    }

    /**
     * 切换模式
     * aiState 为 0 时切到 2（moveState = 8），
     * 否则在地形允许时切回 0
     */
    public void switchMode() {
        // Mode 0 to 2 always succeeds; the way back needs updateTerrain to find a tile code of 4
        // or higher under the box.
        if (aiState == 0) {
            aiState = 2;
            moveState = 8;
            layerGroup = 2;
            // The animation change goes to actorsById[0], but it is based on this sprite's
            // animIndex.
            scene.actorsById[0].setAnim(animIndex + 8, false);
        } else if (this.updateTerrain()) {
            aiState = 0;
            layerGroup = 1;
            // Adding the table length before the modulo keeps the result non-negative: with 12
            // animations, 9 gives (9-8+12)%12 = 1.
            scene.actorsById[0].setAnim((animIndex - 8 + frames.partFrames.length)
                    % frames.partFrames.length, false);
            scene.linkParty();
        }
    }

    /**
     * 获取精灵碰撞盒覆盖的地块代码
     * 遇到代码为0的地块时立即返回0
     */
    private int getTileCode() {
        // With no map the code 8 is returned, which updateTerrain turns into moveState 0.
        if (this.scene.tileLayer == null || this.scene.tileLayer.mapLayer == null) {
            // 无地图数据时的默认代码
            return 8;
        }
        int left = posX + bounds[0];
        int right = posX + bounds[2];
        int top = posY + bounds[1];
        int bottom = posY + bounds[3];
        // Edges are turned into tile indexes and clamped to the map, so a box partly off the map
        // scans only the tiles inside.
        int leftCol = left / this.scene.tileLayer.tileWidth;
        int topRow = top / this.scene.tileLayer.tileHeight;
        int rightCol = right / this.scene.tileLayer.tileWidth;
        int bottomRow = bottom / this.scene.tileLayer.tileHeight;
        byte tileCode = -1;
        int colFrom = GameUtil.clamp(leftCol, 0, this.scene.tileLayer.columns - 1);
        int colTo = GameUtil.clamp(rightCol, 0, this.scene.tileLayer.columns - 1);
        int rowFrom = GameUtil.clamp(topRow, 0, this.scene.tileLayer.rows - 1);
        int rowTo = GameUtil.clamp(bottomRow, 0, this.scene.tileLayer.rows - 1);
        // Any 0 wins at once; otherwise the result is the last tile scanned, the bottom-right
        // covered tile, and not the tile under the centre.
        for (int col = colFrom; col <= colTo; col++) {
            for (int row = rowFrom; row <= rowTo; row++) {
                tileCode = this.scene.tileLayer.mapLayer.tileCodes[row * this.scene.tileLayer.columns + col];
                if (tileCode == 0) {
                    return tileCode;
                }
            }
        }
        return tileCode;
    }

    /**
     * 根据脚下地块更新 moveState
     * 地块代码 >= 8 或 >= 4 时设置 moveState 并返回 true
     */
    public boolean updateTerrain() {
        // Codes 8 and up map as 8 to 0 and 9 to 2; codes 4 to 7 map as 4 to 0 and 5 to 2. Codes
        // below 4 return false and leave moveState unchanged.
        int tileCode = getTileCode();
        if (tileCode >= 8) {
            moveState = (tileCode - 8) * 2;
            return true;
        }
        if (tileCode >= 4) {
            moveState = (tileCode - 4) * 2;
            return true;
        }
        return false;
    }

    /**
     * 检测与阻挡地块的碰撞，把精灵推出阻挡区域
     * 碰到角上时沿边滑动
     */
    public void resolveWalls() {
        // At moveState 8 walls are skipped entirely.
        if (moveState == 8) {
            return;
        }
        int left = posX + bounds[0];
        int right = posX + bounds[2];
        int top = posY + bounds[1];
        int bottom = posY + bounds[3];
        int leftCol = left / scene.tileLayer.tileWidth;
        int topRow = top / scene.tileLayer.tileHeight;
        int rightCol = right / scene.tileLayer.tileWidth;
        int bottomRow = bottom / scene.tileLayer.tileHeight;
        int colFrom = GameUtil.clamp(leftCol, 0, scene.tileLayer.columns - 1);
        int colTo = GameUtil.clamp(rightCol, 0, scene.tileLayer.columns - 1);
        int rowFrom = GameUtil.clamp(topRow, 0, scene.tileLayer.rows - 1);
        int rowTo = GameUtil.clamp(bottomRow, 0, scene.tileLayer.rows - 1);
        // 覆盖到代码为4、5的地块时切换 moveState
        int found = 0;
        // The first covered tile with code 4 or 5 sets moveState to 0 or 2 before blocking is
        // tested, so the new level applies to this frame.
        for (int col = colFrom; col <= colTo; col++) {
            for (int row = rowFrom; row <= rowTo; row++) {
                byte tile = scene.tileLayer.mapLayer.tileCodes[row * scene.tileLayer.columns + col];
                if (tile >= 4 && tile <= 5) {
                    moveState = tile - 4 << 1;
                    found = 1;
                    break;
                }
            }
            if (found == 1) {
                break;
            }
        }
        // 被阻挡的方向：1=上 2=下 4=左 8=右
        int blocked = 0;
        for (int col = colFrom; col <= colTo; col++) {
            for (int row = rowFrom; row <= rowTo; row++) {
                // Only the low six bits are tested: 0 always blocks, 9 blocks at moveState 0, and
                // 8 blocks at moveState 2.
                int code = scene.tileLayer.mapLayer.tileCodes[row * scene.tileLayer.columns + col] & 0x3F;
                if (code == 0 || moveState == 0 && code == 9 || moveState == 2 && code == 8) {
                    // Pushes out only along the direction of travel. For tileWidth 16, col 3 and
                    // bounds[0] -8, posX becomes 72, putting the left edge at 64.
                    if (col == colFrom && velX < 0) {
                        posX = (col + 1) * scene.tileLayer.tileWidth - bounds[0];
                        blocked |= 4;
                    }
                    if (col == colTo && velX > 0) {
                        // The minus 1 leaves the right edge one pixel short of the blocking tile,
                        // so the next frame's scan does not cover it.
                        posX = col * scene.tileLayer.tileWidth - bounds[2] - 1;
                        blocked |= 8;
                    }
                    if (row == rowFrom && velY < 0) {
                        posY = (row + 1) * scene.tileLayer.tileHeight - bounds[1];
                        blocked |= 1;
                    }
                    if (row == rowTo && velY > 0) {
                        posY = row * scene.tileLayer.tileHeight - bounds[3] - 1;
                        blocked |= 2;
                    }
                }
            }
        }
        // Corner sliding tests the raw byte, not the masked code. If the top corner of the blocked
        // side is -1 or the other level's code, the sprite moves up by the part of speed not spent
        // on x.
        if ((blocked & 4) != 0) {
            byte tile = scene.tileLayer.mapLayer.tileCodes[rowFrom * scene.tileLayer.columns + colFrom];
            if (tile == -1 || moveState == 0 && tile == 8 || moveState == 2 && tile == 9) {
                int diff = Math.abs(posX - prevX);
                posY -= speed - diff;
                // Limits the slide so the bottom edge does not go above the row below rowFrom;
                // only one slide happens per call because each branch returns.
                posY = Math.max((rowFrom + 1) * scene.tileLayer.tileHeight - bounds[3] - 1, posY);
                return;
            }
            // Otherwise the bottom corner is tested and the sprite slides down instead, limited so
            // the top edge stays at most one pixel into rowTo.
            byte otherTile = scene.tileLayer.mapLayer.tileCodes[rowTo * scene.tileLayer.columns + colFrom];
            if (otherTile == -1 || moveState == 0 && otherTile == 8 || moveState == 2 && otherTile == 9) {
                int diff = Math.abs(posX - prevX);
                posY += speed - diff;
                posY = Math.min(rowTo * scene.tileLayer.tileHeight - bounds[1] + 1, posY);
                return;
            }
        }
        // Same corner tests for a block on the right, using column colTo.
        if ((blocked & 8) != 0) {
            byte tile = scene.tileLayer.mapLayer.tileCodes[rowFrom * scene.tileLayer.columns + colTo];
            if (tile == -1 || moveState == 0 && tile == 8 || moveState == 2 && tile == 9) {
                int diff = Math.abs(posX - prevX);
                posY -= speed - diff;
                posY = Math.max((rowFrom + 1) * scene.tileLayer.tileHeight - bounds[3] - 1, posY);
                return;
            }
            byte otherTile = scene.tileLayer.mapLayer.tileCodes[rowTo * scene.tileLayer.columns + colTo];
            if (otherTile == -1 || moveState == 0 && otherTile == 8 || moveState == 2 && otherTile == 9) {
                int diff = Math.abs(posX - prevX);
                posY += speed - diff;
                posY = Math.min(rowTo * scene.tileLayer.tileHeight - bounds[1] + 1, posY);
                return;
            }
        }
        // Blocks on the top or bottom slide along x by the part of speed not spent on y; left is
        // tried before right.
        if ((blocked & 1) != 0) {
            byte tile = scene.tileLayer.mapLayer.tileCodes[rowFrom * scene.tileLayer.columns + colFrom];
            if (tile == -1 || moveState == 0 && tile == 8 || moveState == 2 && tile == 9) {
                int diff = Math.abs(posY - prevY);
                posX -= speed - diff;
                posX = Math.max(posX, (colFrom + 1) * scene.tileLayer.tileWidth - bounds[2] - 1);
                return;
            }
            byte otherTile = scene.tileLayer.mapLayer.tileCodes[rowFrom * scene.tileLayer.columns + colTo];
            if (otherTile == -1 || moveState == 0 && otherTile == 8 || moveState == 2 && otherTile == 9) {
                int diff = Math.abs(posY - prevY);
                posX += speed - diff;
                posX = Math.min(posX, colTo * scene.tileLayer.tileWidth - bounds[0] + 1);
                return;
            }
        }
        if ((blocked & 2) != 0) {
            byte tile = scene.tileLayer.mapLayer.tileCodes[rowTo * scene.tileLayer.columns + colFrom];
            if (tile == -1 || moveState == 0 && tile == 8 || moveState == 2 && tile == 9) {
                int diff = Math.abs(posY - prevY);
                posX -= speed - diff;
                posX = Math.max(posX, (colFrom + 1) * scene.tileLayer.tileWidth - bounds[2] - 1);
                return;
            }
            byte otherTile = scene.tileLayer.mapLayer.tileCodes[rowTo * scene.tileLayer.columns + colTo];
            if (otherTile == -1 || moveState == 0 && otherTile == 8 || moveState == 2 && otherTile == 9) {
                int diff = Math.abs(posY - prevY);
                posX += speed - diff;
                posX = Math.min(posX, colTo * scene.tileLayer.tileWidth - bounds[0] + 1);
                return;
            }
        }
    }

    // --------------------------------------------------------
    //  杂项
    // --------------------------------------------------------

    /**
     * 绘制精灵及更新动画
     */
    public void draw(Graphics g) {
        // Draws with no camera offset and then advances the animation, so each call to this method
        // moves the animation by one tick.
        draw(g, 0, 0);
        tickAnim();
    }

    /**
     * 设置动画状态 — 设置动画、循环、位置等
     */
    public void setState(int animId, boolean force, boolean oneShotFlag,
                         boolean loopFlag, boolean attackFlag,
                         int newX, int newY) {
        // Sets position, active and visible by field writes, so no triggers fire; attackFlag is
        // not read.
        setAnim(animId, force);
        oneShot = oneShotFlag;
        loop = loopFlag;
        posX = newX;
        posY = newY;
        active = true;
        visible = true;
    }
}
