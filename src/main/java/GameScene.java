/*
 * Loads one map of the scene from the bundled "/b1" resource and runs it until it ends. load picks
 * the map's byte block, readScene parses the title, cutscene tracks, op streams, animation chunk
 * ids, triggers, layer groups, strings and sprites, and initLayers builds the tile layer, scroll
 * bounds and sprite animations. runLoop fires the start triggers and then repeats an 80 ms frame
 * of input, per-frame triggers, sprite updates, drawing and the title banner while sceneActive
 * holds, then runs the end triggers and frees everything with dispose. Scripts are word streams
 * read through one shared cursor (activeScript plus scriptPos) by evalCondition, readArg and
 * executeOp, and every nested run saves and restores that cursor with pushScript and popScript.
 * Cutscenes move sprites along keyframe tracks while firing ops from a parallel stream, and
 * several ops block inside their own draw loops until a movement, animation, dialog or transition
 * finishes.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One instance per loaded map. Static fields such as title, pendingTextIndex, the effect arrays
 * and the particle init flags belong to the class, so they carry over into the next scene that is
 * loaded.
 */
public class GameScene {
    /**
     * Static, so each readScene replaces it for every instance; drawTitle draws it in the banner.
     */
    public static String title;
    /**
     * Built by initLayers from chunkIds; sprites share these objects through their frames field.
     */
    public Animation[] chunks;
    /**
     * One id per animation chunk, kept after loading so reloadChunks can rebuild the chunks after
     * releaseChunks has dropped them.
     */
    public long[] chunkIds;
    /**
     * Entry i is the highest tile layer painted before the sprites whose layerGroup equals i;
     * drawLayers paints from just above the previous entry up to this one.
     */
    public byte[] layerIndices;
    /**
     * A negative id means no tile layer is loaded, so pixel size and scroll bounds keep their
     * MAX_VALUE defaults.
     */
    public int tileLayerId;
    public TileLayer tileLayer;
    public String[] strings;
    /**
     * Stays at MAX_VALUE when the scene has no tile layer.
     */
    public int pixelWidth = Integer.MAX_VALUE;           // set when tileLayer loaded
    public int pixelHeight = Integer.MAX_VALUE;
    /**
     * Count of used slots; the array always has spare room, since readScene allocates spriteCount
     * + 10 and addSprite grows it by 10 when full.
     */
    public int spriteCount;          // number of sprites in sprites[]
    /**
     * Indexes here are the sprite ids used by script arguments, and each sprite's spriteIndex
     * holds its own index.
     */
    public Sprite[] sprites;            // scene sprites; grows when sprites are spawned
    /**
     * Filled by sortSprites with every active, on-screen sprite in sprite order; only the first
     * visibleCount entries come from the current frame.
     */
    public Sprite[] sortBuffer;         // depth-sort working array
    public int visibleCount;
    /**
     * The first drawCount entries are sorted by ascending posY, so sprites lower on the map are
     * drawn later and overlap those above them.
     */
    public Sprite[] drawOrder;          // sorted draw queue
    public int drawCount;

    /**
     * Set by opcode 63 when the sixth battle boolean is true; nothing in this class clears it.
     */
    public static boolean specialFlag = false;

    // =====================================================================
    //  Scene state
    // =====================================================================
    public int frameCount = 0;
    /**
     * runLoop keeps looping while this is true; Game's scene control (changeScene, closeScene)
     * sets it to false.
     */
    public boolean sceneActive = true;
    /**
     * Cleared on the first frame of runLoop.
     */
    private boolean sceneJustStarted = true;
    /**
     * Height in pixels of each black bar drawn at the top and bottom of the view; 0 hides them.
     */
    private int curtainHeight = 0;

    // =====================================================================
    //  Title banner
    // =====================================================================
    public int titleTimer = 0;
    /**
     * Set by runLoop at start and by opcode 71; drawTitle clears it after 51 frames or when a
     * pending text box is shown.
     */
    public boolean showTitle = false;

    // =====================================================================
    //  Text overlay
    // =====================================================================
    public static int pendingTextIndex = -1;       // strings[] index to display, -1 = none
    public boolean inputLocked = false;

    // =====================================================================
    //  Decorative overlay effects
    // =====================================================================
    private boolean effectsActive = false;
    /**
     * Bit 0 blackout, bit 1 leaves, bit 2 snow, bit 3 suppresses tile painting in drawLayers, bit
     * 4 rain. Opcodes 34 and 35 set and clear bits, and fadeScreen sets or clears bit 0.
     */
    private int effectMask = 0;
    /**
     * The particle effects share these 120 slots: rain uses the first 40, snow all 120, leaves the
     * first particleCount * 2. Positions are world coordinates and are turned into screen
     * coordinates by subtracting the camera.
     */
    private static int[] effectX = new int[120];
    private static int[] effectY = new int[120];
    private static int[] effectSpeed = new int[120];
    private static int[] effectDrift = new int[120];
    private static byte[] effectType  = new byte [120];
    /**
     * Chosen by drawSnow as -1 or 1 and by drawLeaves as 0 to 4.
     */
    private static int windDir;
    /**
     * Counted down once per moving frame by drawSnow; drawLeaves only resets it when it has
     * reached 1 or less.
     */
    private static int windTimer;

    /**
     * The first call of each effect only scatters its particles and draws nothing. particlesInit
     * is shared by drawRain and drawLeaves, so whichever runs first sets up the slots used by
     * both.
     */
    private static boolean snowInit      = false;
    private static boolean particlesInit = false;

    /**
     * When false the particles keep their positions but are still drawn every frame.
     */
    public static boolean effectsMoving = true;
    public static int frameStep = 1;

    public static int debugLevel = 0;
    /**
     * Leaves use twice this many slots, so it must stay at or below 60 to fit the 120-slot arrays.
     */
    public static int particleCount = 20;

    /**
     * World coordinates of the view's top-left corner, always clamped by moveCamera to the scroll
     * bounds.
     */
    public int cameraX;
    public int cameraY;
    public int viewWidth;
    public int viewHeight;
    /**
     * updateCamera moves the camera toward this point by scrollSpeed pixels per axis per frame;
     * the target itself is not clamped.
     */
    public int targetCameraX;
    public int targetCameraY;
    /**
     * Pixels per frame on each axis while easing toward the target.
     */
    public int scrollSpeed = 8;
    public int minScrollX = 0;
    /**
     * initLayers lowers this to pixelWidth - viewWidth, or 0 when the map is narrower than the
     * view.
     */
    public int maxScrollX = Integer.MAX_VALUE;
    public int minScrollY = 0;
    public int maxScrollY = Integer.MAX_VALUE;
    /**
     * One-shot: updateCamera jumps to the target once and clears it.
     */
    public boolean snapCamera = true;
    /**
     * While false (the default) updateCamera jumps to the target every frame instead of easing.
     */
    public boolean followEnabled = false;
    /**
     * updateCamera centres the view on this sprite; setFocus keeps the one it replaces in
     * previousFocus so playScript can restore it.
     */
    public Sprite focusActor;
    public Sprite previousFocus;

    /**
     * Indexed by script, then track. Word 0 of a track is a sprite index with bit 0x8000 meaning
     * skip; from word 1 come keys of five words: time, x, y, flags, op marker.
     */
    public short[][][] scriptTable;
    public short[][] currentScript;
    /**
     * One op stream per script, same count as scriptTable; playScript starts reading a row at
     * position 1, and each key with an op marker of 0 or more consumes the next length word and
     * opcode.
     */
    public short[][] scriptOps;
    /**
     * Cutscene frame counter passed to stepSprites as the time, starting at 0.
     */
    public int scriptTime = -1;
    /**
     * Set when the first track has no later key, or by opcode 63 after a lost battle.
     */
    public boolean scriptDone = true;
    /**
     * Row i lists the event ids that fire triggerScripts[i].
     */
    public byte[][] triggerTable;
    public short[][] triggerScripts;
    /**
     * The script currently read by readOp; scriptPos is the index of the next word.
     */
    public short[] activeScript;
    public int scriptPos;
    /**
     * runScriptBlock executes ops only while this is false; opcode 36 sets it to stop the rest of
     * the block, and runTriggers clears it before each trigger.
     */
    public boolean scriptStopped = true;
    /**
     * Saved cursors for nested runs; the nesting depth must stay below 8.
     */
    public short[][] scriptStack = new short[8][];
    public int[] scriptPosStack = new int[8];
    public byte stackDepth = 0;
    /**
     * Static copy of Sprite.aiState taken at the start of each script block; playScript restores
     * aiState from it.
     */
    public static int blockAiState;
    /**
     * Readable by scripts as variable ids 1 to 9 through readVariable; Sprite writes the first six
     * (the source sprite's chunk, index and animation, then the other sprite's for events 6 and
     * 7) before it fires an event.
     */
    public int eventChunk = -1;
    public int eventSprite = -1;
    public int eventAnim = -1;
    public int eventTargetChunk = -1;
    public int eventTargetSprite = -1;
    public int eventTargetAnim = -1;
    public int variableG = -1;
    public int variableH = -1;
    public int variableI = -1;
    public Sprite selectedActor; // current party leader
    /**
     * linkParty indexes this by party member spriteId, so those ids must be below 4.
     */
    public Sprite[] actorsById = new Sprite[4]; // party sprites indexed by member sprite id
    public Sprite lastActor;
    /**
     * The sprite with flag 0x4000, set by its initSprite; Sprite.showBubble shows it over a save
     * point.
     */
    public Sprite bubbleSprite;
    // ---------------------------------------------------------------
    //  Load – creates and populates a GameScene from a map file
    // ---------------------------------------------------------------
    public static GameScene load(int mapIdx, int screenW, int screenH) {
        // Chooses Game.loadingIndex at random from all loading texts on every load, independent
        // of mapIdx.
        Game.loadingIndex = GameUtil.randomRange(0, Game.loadingTexts.length - 1);

        GameScene scene = new GameScene();
        try {
            // Every map lives in this one resource, preceded by a table of block lengths.
            String mapResource = "/b1";
            // mapResource.getClass() is String.class; the leading slash makes the path resolve
            // from the resource root.
            DataInputStream in = new DataInputStream(
                    mapResource.getClass().getResourceAsStream(mapResource));
            // Header: a byte count of maps followed by one short per map giving that map's block
            // length in bytes.
            int mapCount = in.readByte();
            int[] mapSizes = new int[mapCount];
            for (int i = 0; i < mapCount; i++) {
                mapSizes[i] = in.readShort();
            }
            // Skips the blocks of all earlier maps. With lengths {120, 300, 80} and mapIdx 2 the
            // stream moves past 420 bytes after the header.
            if (mapIdx > 0) {
                int totalOffset = 0;
                for (int i = 0; i < mapIdx; i++) {
                    totalOffset += mapSizes[i];
                }
                in.skipBytes(totalOffset);
            }
            // readScene consumes exactly one map block from the current stream position.
            scene.readScene(in);
            // View size is stored after reading because initLayers needs it to size the tile layer
            // and compute the scroll limits.
            scene.viewWidth = screenW;
            scene.viewHeight = screenH;
            in.close();
        } catch (Exception e) {
            // suppressed — scene returned partially loaded
        }
        // Runs even when reading failed, on whatever readScene had filled in.
        scene.initLayers();
        // 99 marks the end of loading; readScene and initLayers report 28 to 90 along the way.
        DialogUi.drawLoadingProgress(99);
        return scene;
    }

    // ---------------------------------------------------------------
    //  Reads map binary: title, scripts, sprite chunks, layers, NPCs
    // ---------------------------------------------------------------
    public void readScene(DataInputStream in) throws Exception {
        // Static, so loading this map changes the title seen by every scene instance.
        title = in.readUTF();
        DialogUi.drawLoadingProgress(28);

        // --- Script keyframe table
        short scriptCount = in.readShort();
        // Per script a single byte gives the track count, then each track is a short length
        // followed by that many shorts.
        scriptTable = new short[scriptCount][][];
        for (int i = 0; i < scriptCount; i++) {
            // The track count is one signed byte.
            short trackCount = in.readByte();
            scriptTable[i] = new short[trackCount][];
            for (int j = 0; j < trackCount; j++) {
                short trackLength = in.readShort();
                scriptTable[i][j] = new short[trackLength];
                for (int k = 0; k < trackLength; k++) {
                    scriptTable[i][j][k] = in.readShort();
                }
            }
        }
        DialogUi.drawLoadingProgress(33);

        // --- Script op table (1D rows)
        scriptOps = new short[scriptCount][];
        // Rows are read in the same order as scriptTable, so scriptOps[i] belongs to
        // scriptTable[i].
        for (int i = 0; i < scriptCount; i++) {
            short rowLen = in.readShort();
            scriptOps[i] = new short[rowLen];
            for (int j = 0; j < rowLen; j++) {
                scriptOps[i][j] = in.readShort();
            }
        }
        DialogUi.drawLoadingProgress(36);

        // --- Animation chunks
        short chunkCount = in.readByte();
        // A byte count followed by one long per chunk, later handed to Animation.loadAll.
        chunkIds = new long[chunkCount];
        for (int i = 0; i < chunkCount; i++) {
            chunkIds[i] = in.readLong();
        }
        DialogUi.drawLoadingProgress(38);

        // --- Trigger table
        short triggerCount = in.readShort();
        // Each trigger is a byte-length list of event ids followed by a short-length script.
        triggerTable = new byte[triggerCount][];
        triggerScripts = new short[triggerCount][];
        for (int i = 0; i < triggerCount; i++) {
            byte triggerLen = in.readByte();
            triggerTable[i] = new byte[triggerLen];
            for (int j = 0; j < triggerLen; j++) {
                triggerTable[i][j] = in.readByte();
            }
            short scriptLen = in.readShort();
            triggerScripts[i] = new short[scriptLen];
            for (int j = 0; j < scriptLen; j++) {
                triggerScripts[i][j] = in.readShort();
            }
        }
        DialogUi.drawLoadingProgress(40);

        // --- Layer indices
        byte layerCount = in.readByte();
        // Byte count of layer-group entries; zero makes drawLayers paint all layers and then only
        // group-0 sprites.
        layerIndices = new byte[layerCount];
        for (int i = 0; i < layerCount; i++) {
            layerIndices[i] = in.readByte();
        }
        DialogUi.drawLoadingProgress(43);

        // --- Tile layer resource id
        tileLayerId = in.readShort();
        DialogUi.drawLoadingProgress(45);

        // --- Strings
        short stringCount = in.readShort();
        // Script arguments index this table for dialog, menu and message text.
        strings = new String[stringCount];
        for (int i = 0; i < stringCount; i++) {
            strings[i] = in.readUTF();
        }
        DialogUi.drawLoadingProgress(50);

        // --- NPC sprite entries
        short spriteCount = in.readShort();
        // The local shadows the field, so this assignment is what records the count on the scene.
        this.spriteCount = spriteCount;
        // Ten spare slots per array let addSprite append clones without reallocating at first.
        sprites = new Sprite[spriteCount + 10];
        sortBuffer = new Sprite[spriteCount + 10];
        drawOrder = new Sprite[spriteCount + 10];
        for (int i = 0; i < spriteCount; i++) {
            sprites[i] = new Sprite(this);
            // Sprite.load reads its own record, so sprite records must follow the strings in this
            // order.
            sprites[i].load(in);
            // Opcodes 22 and 23 report this value as a sprite index, and addSprite keeps it equal
            // to the array position.
            sprites[i].spriteIndex = (short) i;      // store the sprite's index
        }
        // 65 is the last progress step of parsing; initLayers continues from 70.
        DialogUi.drawLoadingProgress(65);
    }

    // ---------------------------------------------------------------
    //  Load tile layer + build animation chunks
    // ---------------------------------------------------------------
    public void initLayers() {
        try {
            // With no tile layer the scroll bounds stay unbounded and drawLayers only fills
            // nothing and draws sprites.
            if (tileLayerId >= 0) {
                DialogUi.drawLoadingProgress(70);

                tileLayer = TileLayer.loadFromResource(tileLayerId, viewWidth, viewHeight);

                DialogUi.drawLoadingProgress(76);

                // Map size in pixels is tile size times tile count on each axis.
                pixelWidth = tileLayer.tileWidth * tileLayer.columns;
                pixelHeight = tileLayer.tileHeight * tileLayer.rows;
                // When the map is smaller than the view the upper bound clamps to 0, so a 160 px
                // wide map in a 240 px view pins cameraX at 0.
                maxScrollX = Math.max(0, pixelWidth - viewWidth);
                maxScrollY = Math.max(0, pixelHeight - viewHeight);

                // The lower layers may be cached only when every layer up to
                // endLayer is of type 2 or 3.
                boolean canCache = true;
                int endLayer;

                // The first group's top layer bounds the caching test; with no groups every layer
                // is tested.
                if (layerIndices.length > 0) {
                    endLayer = layerIndices[0];
                } else {
                    endLayer = tileLayer.layerCount - 1;
                }

                DialogUi.drawLoadingProgress(77);

                // Layer types along 0..endLayer decide caching: types [2, 3, 1] with endLayer 1
                // give cached = true, with endLayer 2 false. Null layers are ignored.
                if (tileLayer.layers != null) {
                    for (int i = 0; i <= endLayer; i++) {
                        if (tileLayer.layers[i] != null) {
                            if (tileLayer.layers[i].type != 2 && tileLayer.layers[i].type != 3) {
                                canCache = false;
                                break;
                            }
                        }
                    }
                    DialogUi.drawLoadingProgress(78);
                    tileLayer.cached = canCache;
                }
            }

            // build animation chunks
            DialogUi.drawLoadingProgress(82);
            // Chunks are built only now, after the tile layer, and the global spawn serial is
            // reset for this scene.
            chunks = Animation.loadAll(chunkIds);
            Sprite.spawnSerial = 0;

            // assign frames to sprites
            DialogUi.drawLoadingProgress(85);
            for (int i = 0; i < spriteCount; i++) {
                // Sprites using the same chunk index share one Animation object.
                sprites[i].frames = chunks[sprites[i].chunkIndex];
                sprites[i].initSprite();
                // Restarts each sprite on the animation index it was loaded with.
                sprites[i].setAnim(sprites[i].animIndex, true);
            }

            DialogUi.drawLoadingProgress(87);
            // Builds the party follow chain, which needs Game.party to be set up.
            linkParty();

            DialogUi.drawLoadingProgress(90);

        } catch (Exception e) {
            // Failures are logged and the scene is left partly built.
            Game.logError("loadDepend ", e);
        }
    }

    /**
     * Counterpart of releaseChunks, called by initRun before the first frame. Prepares the tile
     * layer, rebuilds every chunk from chunkIds, reattaches sprite frames and then loads their
     * images.
     */
    public void reloadChunks() {
        if (tileLayer != null) {
            tileLayer.prepare();
        }
        try {
            chunks = Animation.loadAll(chunkIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Frames are reattached before images load because each sprite must point at the new chunk
        // objects.
        for (int i = 0; i < spriteCount; i++) {
            sprites[i].frames = chunks[sprites[i].chunkIndex];
        }
        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i] != null) {
                chunks[i].loadImage();
            }
        }
    }

    /**
     * Frees tile and chunk images while keeping ids and sprites so reloadChunks can restore them.
     * Every sprite must have frames at this point, so this must not run twice without a reload
     * between.
     */
    public void releaseChunks() {
        if (tileLayer != null) {
            tileLayer.release();
        }

        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i] != null) {
                chunks[i].unloadImage();
                chunks[i] = null;
            }
        }
        chunks = null;

        // frames is the same object as the chunk just unloaded above, so release runs on an
        // already unloaded animation.
        for (int i = 0; i < spriteCount; i++) {
            sprites[i].frames.release();
            sprites[i].frames = null;
        }
    }

    // ---------------------------------------------------------------
    //  Destroy – release all resources
    // ---------------------------------------------------------------
    public void dispose() {
        // Destroys the tile layer before anything else and drops the reference so later calls see
        // no layer.
        if (tileLayer != null) {
            tileLayer.destroy();
            tileLayer = null;
        }

        chunkIds = null;
        layerIndices = null;

        // Progress restarts at 0 and the first 30 released sprites each advance it by one step.
        DialogUi.drawLoadingProgress(0);

        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                strings[i] = null;
            }
            strings = null;
        }

        // Releases every non-null entry in drawOrder, including entries past drawCount left from
        // earlier frames.
        if (drawOrder != null) {
            for (int i = 0; i < drawOrder.length; i++) {
                if (drawOrder[i] != null) {
                    if (i < 30) {
                        DialogUi.drawLoadingProgress(i);
                    }
                    drawOrder[i].release();
                }
                drawOrder[i] = null;
            }
            drawOrder = null;
        }

        // Party references are cleared last so no sprite stays reachable through the leader or the
        // id table.
        selectedActor = null;
        for (int i = 0; i < actorsById.length; i++) {
            actorsById[i] = null;
        }
        actorsById = null;
    }

    /**
     * The scene's blocking main loop: it returns only after sceneActive becomes false, then runs
     * end triggers and releases resources.
     */
    public void runLoop() {
        initRun();

        // Draws the first frame, starts music 0 and fires event 1 before any frame timing begins.
        showScene();
        Screen screen = Game.screen;
        // All frame drawing goes to the screen's buffer graphics, shown by repaintNow.
        final Graphics g = screen.getBufferGraphics();
        showTitle = true;
        titleTimer = 0;
        while (sceneActive) {
            // Each frame has an 80 ms budget, about 12.5 frames per second; a slower frame simply
            // skips the wait.
            long frameEnd = System.currentTimeMillis() + 80;

            if (sceneJustStarted) {
                sceneJustStarted = false;

            }
            // Input is polled before updateFrame so handleInput and key variables see this frame's
            // keys.
            Screen.updateInput();
            // Update runs before drawing, and drawTitle comes after drawFrame so the banner sits
            // on top.
            updateFrame(g);

            drawFrame(g);
            drawTitle(g);

            Screen.finishFrame();
            screen.repaintNow();
            // Yields the thread until the deadline instead of sleeping, and holds while the canvas
            // is paused, like every other screen's frame wait.
            while (frameEnd > System.currentTimeMillis() || Screen.paused) {
                Thread.yield();
            }
            frameCount++;
        }
        // End triggers run while resources are still loaded, before dispose frees them.
        finish();
        dispose();
    }

    // ---------------------------------------------------------------
    //  Render a single frame: tile layer, sprites, effects, curtains
    // ---------------------------------------------------------------
    public void drawFrame(Graphics g) {
        // The camera is settled first so sorting and drawing use this frame's view; curtains come
        // last and cover everything.
        updateCamera();
        sortSprites();
        drawLayers(g);
        drawEffects(g);
        drawCurtain(g);
    }

    // ---------------------------------------------------------------
    //  Draw tile layers interleaved with sprites (depth-sorted)
    // ---------------------------------------------------------------
    public void drawLayers(Graphics g) {
        // startLayer is the first tile layer not yet painted this frame.
        int startLayer = 0;

        // No layer assignments — draw all layers then all sprites:
        if (layerIndices.length == 0) {
            // The background is filled with tileLayer.backgroundColor before any layer is painted.
            if (tileLayer != null) {
                g.setColor(tileLayer.backgroundColor);
                g.fillRect(0, 0, viewWidth, viewHeight);
                // The cached path paints through paint, the uncached one through paintLayers.
                if (tileLayer.cached) {
                    tileLayer.paint(g, 0, tileLayer.layerCount - 1);
                } else {
                    tileLayer.paintLayers(g, 0, tileLayer.layerCount - 1);
                }
            }
            // Only sprites whose layerGroup is 0 are drawn when there are no layer groups.
            drawSpritesOnLayer(g, 0);
        } else {
            // Example: groups {1, 3} with 5 layers paint layers 0-1, sprites of group 0, layers
            // 2-3, sprites of group 1, and then layer 4 above all sprites.
            for (int i = 0; i < layerIndices.length; ++i) {
                byte currentLayer = layerIndices[i];

                // A group whose top is below startLayer paints no tiles, but its sprites are still
                // drawn.
                if (tileLayer != null && currentLayer >= startLayer) {
                    if (i == 0) {
                        g.setColor(tileLayer.backgroundColor);
                        g.fillRect(0, 0, viewWidth, viewHeight);
                    }

                    // Bit 3 of effectMask or Game.skipFlag suppresses tile painting, while the
                    // background fill and sprites still appear.
                    if ((effectMask & (1 << 3)) == 0 && !Game.skipFlag) {
                        // Only the first group may use the cached path, matching initLayers, which
                        // tests caching only up to layerIndices[0].
                        if (tileLayer.cached && i == 0) {
                            tileLayer.paint(g, startLayer, currentLayer);
                        } else {
                            tileLayer.paintLayers(g, startLayer, currentLayer);
                        }
                    }
                }

                drawSpritesOnLayer(g, i);
                // The next group starts just above this group's top layer.
                startLayer = currentLayer + 1;
            }

            // Draw remaining tile layers above all sprites:
            if (tileLayer != null && ((effectMask & (1 << 3)) == 0 && !Game.skipFlag)) {
                // Layers above the last group are painted over all sprites.
                tileLayer.paintLayers(g, startLayer, tileLayer.layerCount - 1);
            }

            // DialogUi.drawFollowSprite takes no arguments and is called once for each active
            // interactable sprite.
            for (int i = spriteCount - 1; i >= 0; i--) {
                if (sprites[i].active && sprites[i].interactable) {
                    DialogUi.drawFollowSprite();
                }
            }

            // These overlays are drawn only when the scene has layer groups.
            if (Game.vignette) {
                DialogUi.drawVignette();
            }
            if (Game.banner) {
                DialogUi.drawBannerEffect();
            }
            if (Game.sparkles) {
                DialogUi.drawCornerSparkles();
            }
            if (Game.screenFlash) {
                DialogUi.drawScreenFlash();
            }
        }
    }

    /**
     * Draws the sprites whose layerGroup is layer; walking drawOrder keeps depth order within the
     * group.
     */
    public void drawSpritesOnLayer(Graphics g, int layer) {
        for (int i = 0; i < drawCount; i++) {
            Sprite sprite = drawOrder[i];
            if (sprite != null && sprite.layerGroup == layer) {
                sprite.draw(g, cameraX, cameraY);
            }
        }
    }

    /**
     * Bars grow to viewHeight / 8, so a 320 px view gets two 40 px bars.
     */
    public void drawCurtain(Graphics g) {
        if (curtainHeight <= 0) {
            return;
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, viewWidth, curtainHeight);
        g.fillRect(0, viewHeight - curtainHeight, viewWidth, curtainHeight);
    }

    // ---------------------------------------------------------------
    //  Draw the scrolling title banner (top of screen)
    // ---------------------------------------------------------------
    public void drawTitle(Graphics g) {
        // The text box is 80 by 34 pixels, centred horizontally at the top, and cancels the
        // running title banner.
        if (pendingTextIndex >= 0) {
            DialogUi.drawLabeledIcon(g, null, strings[pendingTextIndex], (Screen.screenWidth - 80) / 2, 0, 80, 34, false);
            pendingTextIndex = -1;
            showTitle = false;
        }

        if (showTitle) {
            String titleText = title;

            // The banner's top edge slides from -34 at timer 0 to -2 at 16, rests at 0 for 17 to
            // 33, and slides back from -2 at 34 to -34 at 50.
            if (titleTimer < 17) {
                // Slide down: offset = timer*2 - 34
                DialogUi.drawLabeledIcon(g, null, titleText, 0, titleTimer * 2 - 34, Screen.screenWidth, 34, false);
            } else if (titleTimer > 33) {
                // Slide up: offset = (50-timer)*2 - 34
                DialogUi.drawLabeledIcon(g, null, titleText, 0, (50 - titleTimer) * 2 - 34, Screen.screenWidth, 34, false);
            } else {
                DialogUi.drawLabeledIcon(g, null, titleText, 0, 0, Screen.screenWidth, 34, false);
            }

            // Drawn for timer 0 to 50, so the banner lasts 51 frames, about four seconds at 80 ms.
            titleTimer++;
            if (titleTimer > 50) {
                showTitle = false;
                titleTimer = 0;
            }
        }
    }

    // ---------------------------------------------------------------
    //  Draw overlay effects selected by effectMask
    // ---------------------------------------------------------------
    public void drawEffects(Graphics g) {
        // Blackout is painted first so particles appear over it; bit 3 is not drawn here but read
        // by drawLayers.
        if (!effectsActive) {
            return;
        }

        // Bit 0: full blackout
        if ((effectMask & (1 << 0)) != 0) {
            g.setColor(0);
            g.fillRect(0, 0, viewWidth, viewHeight);
        }

        // Bit 1: falling leaves
        if ((effectMask & (1 << 1)) != 0) {
            drawLeaves(g);
        }

        // Bit 2: snow
        if ((effectMask & (1 << 2)) != 0) {
            drawSnow(g);
        }

        // Bit 4: rain
        if ((effectMask & (1 << 4)) != 0) {
            drawRain(g);
        }
    }

    // ---------------------------------------------------------------
    //  Draw 40 vertical streaks moving up the screen
    // ---------------------------------------------------------------
    private void drawRain(Graphics g) {
        // A new Random seeded from the clock is created on every call.
        Random rng = new Random();

        // Only the first call initialises, so rain draws nothing on its first frame.
        if (!particlesInit) {
            for (int i = 0; i < 40; i++) {
                // X positions are fixed at i * 10 in world coordinates, covering x 0 to 390 of the
                // map.
                effectX     [i] = i * 10;
                // nextInt() % 100 ranges from -99 to 99, so start rows spread from almost a view
                // height above the camera to almost a view height below.
                effectY     [i] = rng.nextInt() % 100 * viewHeight / 100 + cameraY;
                // The type ranges from -5 to 5, and only 0 selects the slower speed.
                effectType  [i] = (byte) (rng.nextInt() % 6);
            }
            particlesInit = true;

        } else {
            g.setColor(0xffffff);

            for (int i = 0; i < 40; i++) {
                if (effectsMoving) {
                    if (effectType[i] == 0) {
                        // Streaks move up 30 px per frame for type 0 and 40 px for the rest.
                        effectY[i] -= 20 + 10;
                    } else {
                        effectY[i] -= 20 + 20;
                    }

                    // Wraps into the visible band: with cameraY 0 and viewHeight 320, y = -10
                    // becomes (310 % 320) = 310.
                    effectY[i] = (effectY[i] - cameraY + viewHeight) % viewHeight + cameraY;
                }

                if (effectType[i] == 0) {
                    g.drawLine(effectX[i] - cameraX, effectY[i] - cameraY,
                            effectX[i] - cameraX, (effectY[i] - cameraY) + 8 + 8);
                } else {
                    g.drawLine(effectX[i] - cameraX, effectY[i] - cameraY,
                            effectX[i] - cameraX, (effectY[i] - cameraY) + 8 + 8);
                }
            }
        }
    }

    // ---------------------------------------------------------------
    //  Draw snow — 120 small particles drifting down
    // ---------------------------------------------------------------
    private void drawSnow(Graphics g) {
        int i;
        // A fresh Random each call, like the other effects.
        Random rng = new Random();

        if (!snowInit) {
            // Scatter the particles over the view
            for (i = 0; i < 120; i++) {
                // Scatters from -99% to +99% of the view size around the camera.
                effectX     [i] = rng.nextInt() % 100 * viewWidth / 100 + cameraX;
                effectY     [i] = rng.nextInt() % 100 * viewHeight / 100 + cameraY;
                // Drift and type are each -1, 0 or 1.
                effectDrift [i] = rng.nextInt() % 2;
                effectType  [i] = (byte)(rng.nextInt() % 2);
            }
            snowInit = true;
        } else {
            g.setColor(255, 255, 255);

            // Wind timer countdown
            if (effectsMoving) {
                // When the timer reaches 1 it restarts at 20 plus -7 to 7 frames, and windDir is
                // redrawn until it is -1 or 1.
                if (windTimer > 1) {
                    windTimer--;
                } else {
                    windTimer = 20 + rng.nextInt() % 8;
                    windDir = rng.nextInt() % 2;
                    while (windDir == 0) {
                        windDir = rng.nextInt() % 2;
                    }
                }
            }

            // Move, wrap and draw each particle
            for (i = 0; i < 120; i++) {
                if (effectsMoving) {
                    // Each particle falls 1 px and shifts by its drift per frame, then wraps
                    // inside the view on both axes.
                    effectX[i] += effectDrift[i];
                    effectY[i]++;

                    effectX[i] = (effectX[i] - cameraX + viewWidth) % viewWidth + cameraX;
                    effectY[i] = (effectY[i] - cameraY + viewHeight) % viewHeight + cameraY;
                }

                // Nonzero types draw a single pixel; type 0 draws a 1 by 1 outline, which covers
                // two by two pixels.
                if (effectType[i] != 0) {
                    g.drawLine(effectX[i] - cameraX, effectY[i] - cameraY,
                            effectX[i] - cameraX, effectY[i] - cameraY);
                } else {
                    g.drawRect(effectX[i] - cameraX, effectY[i] - cameraY, 1, 1);
                }
            }
        }
    }

    // ---------------------------------------------------------------
    private void drawLeaves(Graphics g)
    // ---------------------------------------------------------------
    {
        // Leaves use particleCount * 2 slots, 40 with the default count.
        Random rand = new Random();

        if (!particlesInit) {           // Initialize particle positions and directions
            for (int i = 0; i < (particleCount << 1); i++) {
                // Start x is spread 8 px apart in world coordinates; speed is 5 to 15 and drift 0
                // to 7 via Math.abs.
                effectX[i] = i * 8;
                effectY[i] = rand.nextInt() % 100 * viewHeight / 100 + cameraY;
                effectSpeed[i] = 10 + rand.nextInt() % 6;
                effectDrift[i] = Math.abs(3 + (rand.nextInt() % 5));
                effectType[i] = (byte) (rand.nextInt() % 6);
            }
            particlesInit = true;
        } else {
            g.setColor(0xE6E6E6);

            // windTimer is counted down only by drawSnow, so this reset fires only while the timer
            // sits at 1 or below.
            if (effectsMoving && windTimer <= 1) {            // Reset the wind timer and direction
                windTimer = 20 + (rand.nextInt() % 80);
                windDir = Math.abs(rand.nextInt() % 5);
            }

            for (int i = 0; i < (particleCount << 1); i++) {
                if (effectsMoving) {
                    // Type 0 moves 3 left and 5 down per frame, other types 5 left and 7 down.
                    if (effectType[i] == 0) {
                        effectY[i] += 5;
                        effectX[i] -= 3;
                    } else {
                        effectY[i] += 7;
                        effectX[i] -= 5;
                    }

                    effectY[i] = (effectY[i] - cameraY + viewHeight) % viewHeight + cameraY; // Vertical wrap around
                    effectX[i] = (effectX[i] - cameraX + viewWidth) % viewWidth + cameraX; // Horizontal wrap around

                    // iRandom ranges -9 to 9, so drift rises only at 9 and falls for -9 to 1; it
                    // is then kept at 0 or more and a value above 5 drops to 4.
                    int iRandom = (rand.nextInt() % 10); // Random drift fluctuation
                    if (iRandom > 8) effectDrift[i]++;
                    if (iRandom < 2) effectDrift[i]--;
                    if (effectDrift[i] < 0) effectDrift[i] = 0;
                    if (effectDrift[i] > 5) effectDrift[i] = 4;
                }

                // Type 0 draws a one-pixel diagonal; other types draw a longer stroke 7 px left
                // and 13 px down.
                if (effectType[i] == 0) {
                    g.drawLine(effectX[i] - cameraX, effectY[i] - cameraY,
                            effectX[i] - cameraX - 1, effectY[i] - cameraY + 1);
                } else {
                    g.drawLine(effectX[i] - cameraX, effectY[i] - cameraY,
                            effectX[i] - cameraX - 7, effectY[i] - cameraY + 13);
                }
            }
        }
    }

    // =====================================================================
    //  Camera and scrolling
    // =====================================================================

    // ---------------------------------------------------------------
    //  Smooth-scroll camera toward target, snap if needed
    // ---------------------------------------------------------------
    public void updateCamera() {
        // Center on the focus sprite:
        if (focusActor != null) {
            // Centres on the focus sprite: posX 400 with viewWidth 240 gives a target of 280.
            targetCameraX = focusActor.posX - (viewWidth >> 1);
            targetCameraY = focusActor.posY - (viewHeight >> 1);
        }

        // Smooth-scroll toward target:
        if (cameraX < targetCameraX) {
            // Steps never overshoot: from 0 toward 20 at speed 8 the camera goes 8, 16, 20.
            cameraX += scrollSpeed;
            if (cameraX > targetCameraX) cameraX = targetCameraX;
        }
        if (cameraX > targetCameraX) {
            cameraX -= scrollSpeed;
            if (cameraX < targetCameraX) cameraX = targetCameraX;
        }
        if (cameraY < targetCameraY) {
            cameraY += scrollSpeed;
            if (cameraY > targetCameraY) cameraY = targetCameraY;
        }
        if (cameraY > targetCameraY) {
            cameraY -= scrollSpeed;
            if (cameraY < targetCameraY) cameraY = targetCameraY;
        }

        // Snap if needed or not following:
        if (snapCamera || !followEnabled) {
            // Jumping overrides the easing above; followEnabled is false by default, so the camera
            // normally always jumps.
            cameraX = targetCameraX;
            cameraY = targetCameraY;
            snapCamera = false;
        }

        // Clamps to the scroll bounds and passes the result to the tile layer.
        moveCamera(cameraX, cameraY);
    }

    // ---------------------------------------------------------------
    //  Per-frame update: tile animation, input, scripts, sprites
    // ---------------------------------------------------------------
    public void updateFrame(Graphics g) {
        // Tile animation advances before input, so tiles tick even on frames where a menu blocks.
        if (tileLayer != null) {
            tileLayer.tick();
        }

        // Input handling may open blocking menus and fires event 8; runPhase then fires event 3
        // every frame.
        handleInput();
        runPhase();


        // The loop bound is read once, so a sprite appended by addSprite during this pass is not
        // updated until the next frame.
        for (int i = spriteCount - 1; i >= 0; i--) {
            Sprite sprite = sprites[i];
            if (sprite.active) {
                // Each active sprite moves, runs its behaviour and advances its animation, in that
                // order.
                sprite.update();
                sprite.runBehavior();
                sprite.tickAnim();
            }
        }
    }

    // ---------------------------------------------------------------
    //  Per-frame update of tile and sprite animation only
    // ---------------------------------------------------------------
    public void updateSprites() {
        // Used by the blocking wait loops: only tile and sprite animation advance, no input,
        // triggers or movement.
        if (tileLayer != null) {
            tileLayer.tick();
        }

        for (int i = spriteCount - 1; i >= 0; i--) {
            Sprite sprite = sprites[i];
            if (sprite.active) {
                sprite.tickAnim();
            }
        }
    }

    // ---------------------------------------------------------------
    //  Build depth-sorted draw list (sort by posY)
    // ---------------------------------------------------------------
    public void sortSprites() {
        // First pass collects active, on-screen sprites in sprite order.
        visibleCount = 0;
        for (int i = 0; i < spriteCount; i++) {
            Sprite sprite = sprites[i];
            if (sprite != null && sprite.onScreen && sprite.active) {
                sortBuffer[visibleCount++] = sprite;
            }
        }

        drawCount = 0;
        for (int i = 0; i < visibleCount; i++) {
            Sprite sprite = sortBuffer[i];
            // Only visible sprites enter the draw list, so clearing visible hides an active
            // sprite.
            if (sprite.onScreen && sprite.visible) {
                int insertPos;
                // Inserts before the first entry with posY greater or equal, so with existing posY
                // {30, 50} a new sprite at 50 lands between them and is drawn before the older
                // one.
                for (insertPos = 0; insertPos < drawCount; insertPos++) {
                    if (drawOrder[insertPos].posY >= sprite.posY) break;
                }
                for (int k = drawCount; k > insertPos; k--) {
                    drawOrder[k] = drawOrder[k - 1];
                }
                drawOrder[insertPos] = sprite;
                drawCount++;
            }
        }
    }

    // ---------------------------------------------------------------
    //  Set the follow-focus sprite (save previous, set current)
    // ---------------------------------------------------------------
    public void setFocus(Sprite sprite) {
        previousFocus = focusActor;
        focusActor = sprite;
    }

    // =====================================================================
    //  Camera operations
    // =====================================================================

    // ---------------------------------------------------------------
    //  Scroll camera to target position (clamped to map bounds)
    // ---------------------------------------------------------------
    public void moveCamera(int x, int y) {
        // Every camera write goes through here, keeping cameraX within minScrollX..maxScrollX.
        cameraX = GameUtil.clamp(x, minScrollX, maxScrollX);
        cameraY = GameUtil.clamp(y, minScrollY, maxScrollY);
        if (tileLayer != null) {
            tileLayer.setScroll(cameraX, cameraY);
        }
    }

    // =====================================================================
    //  Sprite lookup and placement
    // =====================================================================

    // ---------------------------------------------------------------
    //  Find NPC by chunkIndex, optionally skip already-active
    // ---------------------------------------------------------------
    public Sprite findSprite(int id, boolean onlyInactive) {
        // Searches from the last sprite, so the newest copy of a chunk is found first; returns
        // null when no sprite matches.
        Sprite result = null;
        for (int i = spriteCount - 1; i >= 0; i--) {
            // id is matched against chunkIndex, not the sprite index.
            if (sprites[i] != null && sprites[i].chunkIndex == id) {
                if (!onlyInactive || !sprites[i].active) {
                    result = sprites[i];
                    break;
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------
    //  Place a sprite at world position with animation index
    // ---------------------------------------------------------------
    public void placeSprite(Sprite sprite, int animIndex, int x, int y) {
        // A null sprite is ignored, which lets scripts pass missing entries.
        if (sprite == null) {
            return;
        }

        // The sprite becomes active, drawable and on screen, and restarts the given animation.
        sprite.active = true;
        sprite.visible = true;
        sprite.onScreen = true;
        sprite.setAnim(animIndex, true);
        // The old position is kept in prevX and prevY before moving.
        sprite.prevX = sprite.posX;
        sprite.prevY = sprite.posY;
        sprite.posX = x;
        sprite.posY = y;
        // The follow chain is rebuilt because moving a party sprite changes who trails whom.
        linkParty();
        // A true terrain result puts the sprite in layer group 1.
        if (sprite.updateTerrain()) {
            sprite.layerGroup = 1;
        }

        // For the leader, animations below 8 select aiState 0 and group 1, others aiState 2 and
        // group 2, overriding the terrain result; animIndex 9 gives aiState 2.
        if (sprite == selectedActor) {
            if (animIndex < 8) {
                Sprite.aiState = 0;
                sprite.layerGroup = 1;
                linkParty();
            } else {
                Sprite.aiState = 2;
                sprite.layerGroup = 2;
                linkParty();
            }
        }
    }

    // ---------------------------------------------------------------
    //  Add a sprite from a map entity — find inactive copy or clone
    // ---------------------------------------------------------------
    public Sprite addSprite(Sprite existing, int animIndex, int x, int y) {
        // An inactive sprite using the same chunk is reused before any clone is made.
        Sprite sprite = findSprite(existing.chunkIndex, true);
        if (sprite == null) {
            sprite = existing.duplicate();

            // When full the arrays grow by 10: 12 used slots of 12 become arrays of 22.
            if (sprites.length == spriteCount) {
                Sprite[] newPool = new Sprite[spriteCount + 10];
                System.arraycopy(sprites, 0, newPool, 0, sprites.length);
                sprites = null;
                sprites = newPool;
                newPool = new Sprite[spriteCount + 10];
                System.arraycopy(sortBuffer, 0, newPool, 0, sortBuffer.length);
                sortBuffer = newPool;
                newPool = new Sprite[spriteCount + 10];
                System.arraycopy(drawOrder, 0, newPool, 0, drawOrder.length);
                drawOrder = newPool;
            }

            // The clone's spriteIndex is set to its new index so index lookups find it.
            sprite.spriteIndex = (short) spriteCount;
            sprites[spriteCount] = sprite;
            spriteCount++;
        }

        placeSprite(sprite, animIndex, x, y);
        return sprite;
    }

    // =====================================================================
    //  Script playback
    // =====================================================================

    // ---------------------------------------------------------------
    //  Play a cutscene script: link keyframes, step sprites, curtains
    // ---------------------------------------------------------------
    public void playScript(int curtainType, int scriptIdx) {
        // Blocking cutscene player: runs until the first track ends, drawing every frame without
        // input, triggers or sprite behaviour.
        Screen screen = Game.screen;
        Graphics g = screen.getBufferGraphics();
        int savedAiState = Sprite.aiState;
        int savedAnimIndex = selectedActor.animIndex;
        // aiState is forced to 0 for the duration of the cutscene.
        Sprite.aiState = 0;

        // Sprites with flag 0x800 stop being drawn while the cutscene runs and are drawn again at
        // the end.
        for (int i = 0; i < spriteCount; i++) {
            if ((sprites[i].flags & 0x800) != 0) {
                sprites[i].visible = false;
            }
        }
        selectedActor.updateTerrain();
        // A true terrain result puts the leader in layer group 1.
        if (selectedActor.updateTerrain()) {
            selectedActor.layerGroup = 1;
            Sprite.aiState = 0;
        }

        // The cutscene clock starts at 0, and applyKeyframes makes each track start from its
        // sprite's current position.
        currentScript = scriptTable[scriptIdx];
        scriptTime = 0;
        scriptDone = false;
        applyKeyframes(currentScript);
        // The caller's cursor is saved before switching to this script's op stream; index 0 of
        // that row is skipped.
        pushScript();
        activeScript = scriptOps[scriptIdx];
        scriptPos = 1;

        // Type 1 slides the bars in, type 2 shows them at once, any other value shows none.
        if (curtainType == 1) {
            slideCurtainIn(g, curtainType);
        } else if (curtainType == 2) {
            slideCurtainIn(g, curtainType);
        }

        while (!scriptDone) {
            long frameTime = System.currentTimeMillis() + 80;
            // scriptTime is passed and then incremented, so the first frame uses time 0.
            stepSprites(currentScript, scriptTime++);
            drawFrame(g);
            screen.repaintNow();
            while (frameTime > System.currentTimeMillis()) {
                Thread.yield();
            }
        }

        // With Game.exitCode 1 the method returns at once, skipping the curtain removal and all
        // the restoration below.
        if (Game.exitCode == 1) {
            return;
        }
        if (curtainType == 1) {
            slideCurtainOut(g, curtainType);
        } else if (curtainType == 2) {
            slideCurtainOut(g, curtainType);
        }

        for (int i = 0; i < spriteCount; i++) {
            if ((sprites[i].flags & 0x800) != 0) {
                sprites[i].visible = true;
            }
        }

        // Restores the caller's cursor and aiState from the last block run.
        popScript();
        Sprite.aiState = blockAiState;
        // With blockAiState 2 the leader's animation moves 8 steps around 12, then the modulo 8
        // below applies: 5 becomes 1 and stays 1, 3 becomes 11 and then 3.
        if (blockAiState == 2) {
            selectedActor.animIndex = (selectedActor.animIndex + 8) % 12;
        }
        if (selectedActor != null) {
            selectedActor.moveState = 0;
            selectedActor.updateTerrain();
            // aiState ends at 0 whenever a leader exists, overriding the value restored just
            // above.
            Sprite.aiState = 0;
            selectedActor.animIndex = selectedActor.animIndex % 8;
        }
        linkParty();
        // Refocuses on the sprite that had focus before the first track's sprite took it.
        setFocus(previousFocus);
        Screen.finishFrame();
    }

    // ---------------------------------------------------------------
    //  Init keyframe data from sprite positions, clear the skip flag
    // ---------------------------------------------------------------
    public void applyKeyframes(short[][] keyframes) {
        // Writes into the shared scriptTable, so replaying a script starts from wherever its
        // sprites stand at that moment.
        for (int i = 0; i < keyframes.length; i++) {
            // Clears the skip bit so every track runs.
            keyframes[i][0] &= ~0x8000;
            Sprite sprite = sprites[keyframes[i][0]];

            if (i == 0) {
                // The first track's sprite becomes the camera focus.
                setFocus(sprite);
            }

            // Overwrites the first key's x and y with the sprite's position, so interpolation
            // starts where the sprite stands.
            keyframes[i][2] = (short) sprite.posX;
            keyframes[i][3] = (short) sprite.posY;

            // Sprites with flag 0x20 are put in layer group 1 and their terrain is refreshed.
            if ((sprite.flags & 0x20) != 0) {
                sprite.layerGroup = 1;
                sprite.updateTerrain();
            }
        }
    }

    // ---------------------------------------------------------------
    //  Curtain slide-in (type 2: instant, otherwise animated)
    // ---------------------------------------------------------------
    public void slideCurtainIn(Graphics g, int curtainType) {
        // Instant mode sets the bars to full height and shows one frame.
        if (curtainType == 2) {
            curtainHeight = viewHeight / 8;
            drawFrame(g);
            Game.screen.repaintNow();
        } else {
            curtainHeight = 0;
            // Grows 2 px per 60 ms frame: a 320 px view reaches 40 px in 20 frames, about 1.2 s
            // plus drawing time.
            while (curtainHeight < viewHeight / 8) {
                curtainHeight += 2;
                if (curtainHeight > viewHeight / 8) {
                    curtainHeight = viewHeight / 8;
                }
                drawFrame(g);
                Game.screen.repaintNow();
                Game.pause(60);
            }
        }
    }

    // ---------------------------------------------------------------
    //  Curtain slide-out (type 2: instant, otherwise animated)
    // ---------------------------------------------------------------
    public void slideCurtainOut(Graphics g, int curtainType) {
        // Mirrors slideCurtainIn, shrinking by 2 px per frame down to 0.
        if (curtainType == 2) {
            curtainHeight = 0;
            drawFrame(g);
            Game.screen.repaintNow();
        } else {
            while (curtainHeight > 0) {
                curtainHeight -= 2;
                if (curtainHeight < 0) {
                    curtainHeight = 0;
                }
                drawFrame(g);
                Game.screen.repaintNow();
                Game.pause(60);
            }
        }
    }

    // ---------------------------------------------------------------
    //  Step all sprites in a script for one frame
    // ---------------------------------------------------------------
    public void stepSprites(short[][] keyframes, int time) {
        // Tile animation advances once per cutscene frame.
        if (tileLayer != null) {
            tileLayer.tick();
        }

        for (int i = 0; i < keyframes.length; i++) {
            boolean isFirst;
            // Only the first track can end the script or mark the tile layer dirty.
            if (i == 0) {
                isFirst = true;
            } else {
                isFirst = false;
            }
            stepSprite(keyframes[i], time, isFirst);
        }
    }

    // ---------------------------------------------------------------
    //  Interpolate sprite position between keyframes, run key ops
    // ---------------------------------------------------------------
    public void stepSprite(short[] keyframes, int time, boolean isFirst) {
        // Tracks marked with bit 0x8000 are skipped entirely.
        if ((keyframes[0] & 0x8000) != 0) {
            return;
        }

        Sprite sprite = sprites[keyframes[0]];
        int prevKey = -1;  // offset into keyframes[] for previous key
        int nextKey = -1;  // offset into keyframes[] for next key

        // Finds the last key at or before time and the first key after it: with key times 0, 10,
        // 25 and time 12, prevKey is the 10 key and nextKey the 25 key. A first key at time 0
        // ensures prevKey is found on the first frame.
        for (int i = 1; i < keyframes.length; i += 5) {
            if (time < keyframes[i + 0]) {
                nextKey = i;
                break;
            }
            prevKey = i;
        }

        // Apply flags from the previous key entry:
        {
            // The previous key's flags word holds state bits in its top bits and the animation
            // index in its low byte.
            short flags = keyframes[prevKey + 3];

            // bit 0x4000: deactivate
            if ((flags & 0x4000) != 0) {
                sprite.active = false;
            }

            // bit 0x8000 clear and not scripted → visible, onScreen
            if ((flags & 0x8000) != 0 || sprite.scripted) {
                // Bit 0x8000 or a scripted sprite leaves it not visible, so sortSprites does not
                // draw it.
                sprite.visible = false;
            }else{
                sprite.visible = true;
                sprite.onScreen = true;
            }

            // bit 0x2000: flip X
            if ((flags & 0x2000) != 0) {
                // Flips are set from every frame's previous key, so they follow the current key.
                sprite.flipX = true;
            } else {
                sprite.flipX = false;
            }

            // bit 0x1000: flip Y
            if ((flags & 0x1000) != 0) {
                sprite.flipY = true;
            } else {
                sprite.flipY = false;
            }
        }

        // Move toward the next key's position:
        int newX = sprite.posX;
        int newY = sprite.posY;
        // Each frame closes 1/(frames left) of the remaining gap: posX 100, target 160, key at 25,
        // time 13 moves 60 / 12 = 5 to 105; the last frame before the key covers the rest.
        if (nextKey > 0) {
            newX += (keyframes[nextKey + 1] - newX) / (keyframes[nextKey + 0] - time);
            newY += (keyframes[nextKey + 2] - newY) / (keyframes[nextKey + 0] - time);
        }

        // Start animation for current key:
        sprite.startAnim(keyframes[prevKey + 3] & 0xFF, time - keyframes[prevKey + 0]);
        // The position is written after startAnim, which gets the frames elapsed since the current
        // key.
        sprite.posX = newX;
        sprite.posY = newY;

        // Execute the op attached to this key:
        if (keyframes[prevKey + 4] > -1 && time == keyframes[prevKey + 0]) {
            // Only on the key's exact frame and with an op marker of 0 or more are the length word
            // and opcode read, so the op stream must list ops in the order keys fire across
            // tracks.
            short len = activeScript[scriptPos++];
            executeOp(activeScript[scriptPos++]);        // opcode
        }

        if (isFirst) {
            // When the first track has no later key the cutscene ends after this frame.
            if (nextKey < 0) {
                scriptDone = true;
            } else if (tileLayer != null && keyframes[nextKey + 0] - keyframes[prevKey + 0] <= 1) {
                // Keys one frame apart on the first track mark the tile layer dirty.
                tileLayer.dirty = true;
            }
        }
    }

    // ---------------------------------------------------------------
    //  Fire trigger scripts matching the given event id
    // ---------------------------------------------------------------
    public void runTriggers(int eventId) {
        // Events used in this class are 0 after loading, 1 at the start screen, 2 at the end, 3
        // every frame and 8 on any key press.
        if (triggerTable == null) {
            return;
        }

        for (int i = 0; i < triggerTable.length; i++) {
            for (int j = 0; j < triggerTable[i].length; j++) {
                // The inner loop does not stop on a match, so a trigger that lists the same event
                // twice runs twice.
                if (eventId == triggerTable[i][j]) {
                    pushScript();
                    activeScript = triggerScripts[i];
                    // Each trigger runs from word 0 with the cursor saved around it, so triggers
                    // cannot disturb an enclosing script.
                    scriptPos = 0;
                    scriptStopped = false;
                    runScriptBlock();
                    popScript();
                }
            }
        }
    }

    /**
     * Must be balanced by popScript; a ninth nested push runs past the 8-entry stack.
     */
    public void pushScript() {
        scriptStack[stackDepth] = activeScript;
        scriptPosStack[stackDepth] = scriptPos;
        stackDepth++;
    }

    public void popScript() {
        stackDepth--;
        activeScript = scriptStack[stackDepth];
        scriptPos = scriptPosStack[stackDepth];
    }

    /**
     * A block is a condition, an op count, then per op a size word and an opcode followed by its
     * arguments.
     */
    public void runScriptBlock() {
        if (!evalCondition()) {
            return;
        }

        // A false condition returns with the cursor just past the condition, which is harmless
        // because callers restore the cursor afterwards.
        short opCount = activeScript[scriptPos++];
        blockAiState = Sprite.aiState;
        // Stops early once opcode 36 sets scriptStopped, leaving the cursor mid-block.
        for (int i = 0; i < opCount && !scriptStopped; i++) {
            // The size word is read past here; skipBlock is what uses it.
            short operand = activeScript[scriptPos++];
            executeOp(activeScript[scriptPos++]);  // opcode
        }
    }

    public boolean evalCondition() {
        boolean result;
        // Conditions form a tree: type 0 compares two arguments, type 1 is AND over a count of
        // children, any other type is OR.
        int condType = readOp();

        if (condType == 0) {
            // Comparison (0=EQ,1=NE,2=LT,3=GT,4=LE,5=GE)
            int a = readArg();
            // An unknown comparison code leaves the result false.
            int cmpOp = readOp();
            int b = readArg();
            result = false;

            switch (cmpOp) {
                case 0:
                    if (a == b) result = true;
                    break;
                case 1:
                    if (a != b) result = true;
                    break;
                case 2:
                    if (a < b) result = true;
                    break;
                case 3:
                    if (a > b) result = true;
                    break;
                case 4:
                    if (a <= b) result = true;
                    break;
                case 5:
                    if (a >= b) result = true;
                    break;
            }
        } else if (condType == 1) {
            // AND: all must be true
            result = true;
            // Every child is evaluated even after the result is known, because each call moves
            // scriptPos past its operands; stopping early would leave the cursor inside the
            // condition.
            int condCount = readOp();
            for (int i = 0; i < condCount; i++) {
                if (!evalCondition()) {
                    result = false;
                }
            }
        } else {
            // OR: any must be true
            result = false;
            // Same full evaluation as AND so the cursor always ends after the last child.
            int condCount = readOp();
            for (int i = 0; i < condCount; i++) {
                if (evalCondition()) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Returns the next raw word, sign-extended from short.
     */
    public int readOp() {
        return activeScript[scriptPos++];
    }

    /**
     * Only exactly 1 counts as true.
     */
    public boolean readBool() {
        return readArg() == 1;
    }

    /**
     * Type 1 reads a scene variable, type 2 a global Game.variables slot, anything else returns
     * the value as a literal: (2, 5) reads Game.variables[5], (0, 5) returns 5.
     */
    public int readValue(int type, int value) {
        switch (type) {
            case 1:
                return readVariable(value);
            case 2:
                return Game.variables[value];
            default:
                return value;
        }
    }

    /**
     * Every argument is two words, a type and a value.
     */
    public int readArg() {
        int type = readOp();
        return readValue(type, readOp());
    }

    /**
     * The type word is skipped, so the value always goes to Game.variables.
     */
    public void writeVar(int value) {
        readOp();
        int index = readOp();
        Game.variables[index] = value;
    }

    /**
     * Unknown ids fall through to the default and return the id itself, so they act as literals.
     */
    public int readVariable(int varId) {
        switch (varId) {
            case 0:  return frameCount;
            case 1: return eventChunk;
            case 2: return eventSprite;
            case 3: return eventAnim;
            case 4: return eventTargetChunk;
            case 5: return eventTargetSprite;
            case 6: return eventTargetAnim;
            case 7: return variableG;
            case 8: return variableH;
            case 9: return variableI;
            case 0x0A: case 0x0B: case 0x0C: case 0x0D: case 0x0E: case 0x0F:
            case 0x10: case 0x11: case 0x12: case 0x13: case 0x14: case 0x15:
            case 0x16: case 0x17:
                // Ids 0x0A to 0x17 test key bits: id 0x0C tests bit 2 (value 4) and yields 1 when
                // held, else 0.
                if (Screen.isPressed(1 << (varId - 0x0A))) {
                    return 1;
                }
                return 0;
            case 0x18: return Screen.screenWidth;
            case 0x19: return Screen.screenHeight;
            case 0x1A: return 0;
            case 0x1B: return 0;
            case 0x1C: return 0;
            case 0x1D: return 0;
            default:
                return varId;
        }
    }

    /**
     * Advances the cursor without reading, used to pass arguments of an op whose destination is
     * not a global variable.
     */
    public void skipOps(int count) {
        scriptPos += count;
    }

    /**
     * Skips a branch block laid out as a header word, an op count, then per op a size word
     * followed by size >> 1 words; a size of 6 skips 3 words.
     */
    public void skipBlock() {
        readOp();

        int opCount = readOp();
        for (int i = 0; i < opCount; i++) {
            int skip = readOp();
            skipOps(skip >> 1);
        }
    }

    // ---------------------------------------------------------------
    //  Execute a single script opcode
    // ---------------------------------------------------------------
    public void executeOp(int opcode) {
        // Each case reads its operands in stream order, and Java evaluates call arguments left to
        // right, so a call like placeSprite(..., readArg(), readArg(), readArg()) reads animation,
        // x and y in that order. Unknown opcodes read nothing, leaving the cursor at their first
        // argument.
        Hero hero;
        Hero targetHero = null;
        switch (opcode) {
            case 0:
                // A delay of 0 skips the pause.
                int delayAmount = readArg();
                if (delayAmount != 0) {
                    Game.pause(delayAmount);
                }
                break;

            case 1:
                // Store ops start with a destination (type, id); only type 2 writes
                // Game.variables, and other types skip the remaining argument words.
                int assignType = readOp();
                int variableId = readOp();
                if (assignType == 2) {
                    Game.variables[variableId] = readArg();
                } else {
                    // One argument is two words.
                    skipOps(2);
                }
                break;

            case 2:
                int assignType2 = readOp();
                int variableId2 = readOp();
                if (assignType2 == 2) {
                    int rangeMin, rangeMax;
                    rangeMin = readArg();
                    rangeMax = readArg();
                    Game.variables[variableId2] = GameUtil.randomRange(rangeMin, rangeMax);
                } else {
                    // Two arguments are four words.
                    skipOps(4);
                }
                break;

            case 3:
                int assignType3 = readOp();
                int variableId3 = readOp();
                if (assignType3 == 2) {
                    int a, op, b;
                    a = readArg();
                    // The operator is itself a full argument passed to calcOp.
                    op = readArg();
                    b = readArg();
                    Game.variables[variableId3] = calcOp(a, op, b);
                } else {
                    // Three arguments are six words.
                    skipOps(6);
                }
                break;

            case 4:
                // The if op has a leading word, the condition, the then-block, then the
                // else-block.
                readOp();

                // A true condition runs the then-block and skips the else-block; a false one skips
                // the then-block and runs the else-block. Nested ops run through recursive
                // executeOp calls.
                if (evalCondition()) {
                    readOp();
                    int opCount1 = readOp();
                    for (int i = 0; i < opCount1; i++) {
                        readOp();  // skip
                        executeOp(readOp());  // opcode
                    }
                    skipBlock();
                } else {
                    skipBlock();
                    readOp();
                    int opCount2 = readOp();
                    for (int j = 0; j < opCount2; j++) {
                        readOp();  // skip
                        executeOp(readOp());  // opcode
                    }
                }
                break;

            case 5:
                int spriteId0 = readArg();
                // Only the camera focus changes; the leader stays the same.
                setFocus(sprites[spriteId0]);
                break;

            case 6:
                int spriteId1 = readArg();
                // Makes this sprite the leader and the camera focus.
                selectedActor = sprites[spriteId1];
                setFocus(selectedActor);
                break;

            case 7:
                int spriteId2 = readArg();
                placeSprite(sprites[spriteId2], readArg(), readArg(), readArg());
                break;

            case 8:
                int spriteId3 = readArg();
                // Activates and marks the sprite drawable and restarts its animation with false as
                // the second flag, unlike placeSprite.
                sprites[spriteId3].active = true;
                sprites[spriteId3].visible = true;
                sprites[spriteId3].setAnim(readArg(), false);
                break;

            case 9:
                int varType4 = readOp();
                int varId4 = readOp();
                int spriteId4 = readArg();
                // The destination type word is ignored; the result always goes to Game.variables.
                Game.variables[varId4] = sprites[spriteId4].animIndex;
                break;

            case 10:
                int spriteId6 = readArg();
                // Moves the sprite directly, keeping the old spot in prevX and prevY, without the
                // follow-chain or terrain work of placeSprite.
                sprites[spriteId6].prevX = sprites[spriteId6].posX;
                sprites[spriteId6].prevY = sprites[spriteId6].posY;
                sprites[spriteId6].posX = readArg();
                sprites[spriteId6].posY = readArg();
                break;

            case 11:
                int varType5 = readOp();
                int varId5 = readOp();
                int varType6 = readOp();
                int varId6 = readOp();
                int spriteId7 = readArg();
                // Both destination type words are ignored; x and y go to two global slots.
                Game.variables[varId5] = sprites[spriteId7].posX;
                Game.variables[varId6] = sprites[spriteId7].posY;
                break;

            case 12:
                int spriteId8 = readArg();
                int flagIndex = readArg();
                int flagValue = readArg();
                // Any nonzero value sets the flag.
                sprites[spriteId8].setFlag(flagIndex, flagValue != 0);
                break;

            case 13:
                int varType7 = readOp();
                int varId7 = readOp();
                int spriteId9 = readArg();
                int flagIndex2 = readArg();
                // Stores 1 or 0.
                Game.variables[varId7] = sprites[spriteId9].getFlag(flagIndex2) ? 1 : 0;
                break;

            case 14:
                int spriteId10 = readArg();
                int paramIndex = readArg();
                int paramValue = readArg();
                sprites[spriteId10].setParam(paramIndex, paramValue);
                break;

            case 15:
                int varType8 = readOp();
                int varId8 = readOp();
                int spriteId11 = readArg();
                int paramIndex2 = readArg();
                Game.variables[varId8] = sprites[spriteId11].getParam(paramIndex2);
                break;

            case 16:
                int spriteId12 = readArg();
                // Flag 0x400 marks the sprite as moving toward the target.
                sprites[spriteId12].setFlag(10, true);
                sprites[spriteId12].targetX = readArg();
                sprites[spriteId12].targetY = readArg();
                sprites[spriteId12].speed = readArg();

                // Velocity sign is chosen per axis from the current position: posX 50, target 20,
                // speed 3 gives velX -3; an equal coordinate also gets a negative velocity.
                if (sprites[spriteId12].posX < sprites[spriteId12].targetX) {
                    sprites[spriteId12].velX = Math.abs(sprites[spriteId12].speed);
                } else {
                    sprites[spriteId12].velX = -Math.abs(sprites[spriteId12].speed);
                }
                if (sprites[spriteId12].posY < sprites[spriteId12].targetY) {
                    sprites[spriteId12].velY = Math.abs(sprites[spriteId12].speed);
                } else {
                    sprites[spriteId12].velY = -Math.abs(sprites[spriteId12].speed);
                }
                break;

            case 17:
                int spriteId13 = readArg();
                sprites[spriteId13].setFlag(10, true);
                sprites[spriteId13].targetX = readArg();
                sprites[spriteId13].targetY = readArg();
                sprites[spriteId13].speed = readArg();

                if (sprites[spriteId13].posX < sprites[spriteId13].targetX) {
                    sprites[spriteId13].velX = Math.abs(sprites[spriteId13].speed);
                } else {
                    sprites[spriteId13].velX = -Math.abs(sprites[spriteId13].speed);
                }
                if (sprites[spriteId13].posY < sprites[spriteId13].targetY) {
                    sprites[spriteId13].velY = Math.abs(sprites[spriteId13].speed);
                } else {
                    sprites[spriteId13].velY = -Math.abs(sprites[spriteId13].speed);
                }

                // Same as opcode 16, but blocks until the sprite's 0x400 flag is cleared.
                waitMoveDone(sprites[spriteId13]);
                break;

            case 18:
                int spriteId14 = readArg();
                sprites[spriteId14].active = true;
                sprites[spriteId14].visible = true;
                sprites[spriteId14].setAnim(readArg(), true);
                // Blocks until the restarted animation reports animDone.
                waitIdle(sprites[spriteId14]);
                break;

            case 19:
                // Opcodes 19 and 20 behave identically: reuse or clone the given sprite and place
                // it.
                addSprite(sprites[readArg()], readArg(), readArg(), readArg());
                break;

            case 20:
                addSprite(sprites[readArg()], readArg(), readArg(), readArg());
                break;

            case 21:
                int spriteId15 = readArg();
                // Deactivates through the sprite's own setActive.
                sprites[spriteId15].setActive(false);
                break;

            case 22:
                int varType9 = readOp();
                int varId9 = readOp();
                int spriteId16 = readArg();
                // Looks for an inactive sprite using the same chunk as the given sprite and stores
                // its index, or -1.
                Sprite foundSprite = findSprite(sprites[spriteId16].chunkIndex, true);
                Game.variables[varId9] = (foundSprite == null) ? -1 : foundSprite.spriteIndex;
                break;

            case 23:
                int varType10 = readOp();
                int varId10 = readOp();
                int chunkId = readArg();
                // Here the argument is the chunk index itself rather than a sprite index.
                Sprite foundSprite2 = findSprite(chunkId, true);
                Game.variables[varId10] = (foundSprite2 == null) ? -1 : foundSprite2.spriteIndex;
                break;

            case 24:
                int curtainType = readArg();
                int scriptIndex = readArg();
                // The first argument is used as the curtain type and the second as the scriptTable
                // index.
                playScript(curtainType, scriptIndex);
                break;

            case 25:
                int mapId = readArg();
                int spawnX = readArg();
                int spawnY = readArg();
                int direction = readArg();
                // With aiState 2 the direction is mapped into 8 to 11: direction 1 becomes 9.
                if (Sprite.aiState == 2) {
                    Game.changeScene(mapId, spawnX, spawnY, (direction % 4) + 8);
                } else {
                    Game.changeScene(mapId, spawnX, spawnY, direction);
                }
                break;

            case 26:
                // The scene is redrawn first so the dialog appears over the current frame.
                drawFrame(Game.graphics);
                String speaker = strings[readArg()];
                int portrait = readArg();
                int unusedArg = readArg();
                // Only the first of the two numeric arguments reaches the dialog.
                showDialog(portrait, unusedArg, speaker, strings[readArg()]);
                break;

            case 27:
                drawFrame(Game.graphics);
                int displayMode = readArg();
                int textIndex = readArg();
                String msgText = strings[textIndex];
                DialogUi.showMessage(Game.graphics, msgText, displayMode, 1);
                break;

            case 28:
                drawFrame(Game.graphics);
                int mode = readArg();
                int boxW;
                // The box is square and centred: screens wider than 180 px get 200 px (or the
                // screen width if smaller), others 140 px, so a 176 px screen gets a 140 px box.
                if (Screen.screenWidth > 180) {
                    boxW = Math.min(200, Screen.screenWidth);
                } else if (Screen.screenWidth > 340) {
                    boxW = Math.min(360, Screen.screenWidth);
                } else if (Screen.screenWidth > 260) {
                    boxW = Math.min(280, Screen.screenWidth);
                } else {
                    boxW = Math.min(140, Screen.screenWidth);
                }
                // The skip flag is cleared so an earlier skip does not cut this text short.
                DialogUi.textSkipped = false;
                DialogUi.typeText(this, Game.graphics, strings[readArg()],
                        100, mode, (viewWidth - boxW) / 2,
                        (viewHeight - boxW) / 2, boxW, boxW, 20, 20);
                break;


            case 29:
                int spriteId18 = readArg();
                int animIndex = readArg();
                int bandHeight = readArg();
                int startStep = readArg();
                int stepAccel = readArg();
                int maxStep = readArg();
                int targetPercent = readArg();
                int bounces = readArg();
                boolean reverse = readBool();
                // Nine arguments in stream order map by position onto runTransition's parameters.
                runTransition(spriteId18, animIndex, bandHeight, startStep, stepAccel, maxStep, targetPercent, bounces, reverse);
                break;

            case 30:
                playSpriteAnim(readArg(), readArg());
                break;

            case 31:
            case 32:
                // Opcode 31 removes the blackout, 32 fades to black and leaves it.
                boolean enable = (opcode == 31);
                fadeScreen(enable, readArg());
                break;

            case 33:
                int shakeParam = readArg();
                // Shake length comes from the script; vibration is fixed at 500.
                Screen.shakeTimer = shakeParam;
                GameUtil.vibrate(500);
                break;

            case 34:
            case 35:
                int effectId = readArg();
                if (opcode == 34) {
                    // Setting a bit draws one frame and pauses 50 ms so the effect shows at once.
                    effectMask |= 1 << effectId;
                    effectsActive = true;
                    drawFrame(Game.graphics);
                    Game.screen.repaintNow();
                    Game.pause(50);
                } else {
                    effectMask &= ~(1 << effectId);
                    // Effects are switched off only when no bits remain.
                    if (effectMask == 0) {
                        effectsActive = false;
                    }
                }
                break;

            case 36:
                int ignored = readArg();
                // Stops the rest of the current block in runScriptBlock; its argument is read and
                // discarded.
                scriptStopped = true;
                break;

            case 37:
                int selectVarType = readOp();
                int selectVarId = readOp();
                if (selectVarType == 2) {
                    // Two words and one argument are read past before the title and the choice
                    // list.
                    skipOps(2);
                    readArg();
                    drawFrame(Game.graphics);
                    int choiceResult = DialogUi.selectFromMenu(
                            Game.screen.getBufferGraphics(),
                            strings[readArg()],  // title
                            GameUtil.splitText(strings[readArg()], '|', Screen.screenWidth),  // choices
                            true, false);
                    Game.variables[selectVarId] = choiceResult;
                } else {
                    skipOps(8);
                }
                break;

            case 38:
                int ynVarType = readOp();
                int ynVarId = readOp();
                if (ynVarType == 2) {
                    // Stores 1 for yes, 0 for no.
                    int yesNoResult = DialogUi.showPrompt(Game.graphics, strings[readArg()]) ? 1 : 0;
                    Game.variables[ynVarId] = yesNoResult;
                } else {
                    skipOps(2);
                }
                break;

            case 39:
                Game.clearSound();
                // After clearing sound, music restarts with the current track and loop setting
                // only when music is on.
                if (GameUtil.musicOn) {
                    GameUtil.playMusic(GameUtil.currentMusicId, GameUtil.musicLoop);
                } else {
                    GameUtil.stopMusic();
                }
                break;

            case 40:
                int soundIndex = readArg();
                int musicLoop = readArg();
                // A second argument of 0 makes the music loop.
                GameUtil.playMusic(soundIndex, musicLoop == 0);
                break;

            case 41:
                int imageIndex = readArg();
                String text = strings[readArg()];
                DialogUi.showStoryScene(imageIndex, text);
                break;

            case 42:
                int phoneVarType = readOp();
                int phoneVarId = readOp();
                String message = strings[readArg()];
                int attempt = readArg();
                int cost = 11;
                System.err.println("发送短信过剧情 " + attempt);
                // An attempt number at or below Game.paidCost succeeds at once; otherwise
                // DialogUi.purchaseItem is asked with cost 11, and success sets paidCost to 2,
                // adds 4 to bonusCount and updates status 2.
                if (attempt <= Game.paidCost) {
                    System.err.println("付过费了 " + Game.paidCost);
                    Game.variables[phoneVarId] = 1;
                } else {
                    boolean purchased = DialogUi.purchaseItem(Game.graphics, cost);
                    Game.variables[phoneVarId] = purchased ? 1 : 0;
                    if (purchased) {
                        Game.paidCost = 2;
                        Game.bonusCount += 4;
                        Game.updateStatus(2);
                    }
                }

                break;

            case 43:
                // The string is parsed as a decimal index, so a non-numeric string throws
                // NumberFormatException.
                int shapeIndex = Integer.parseInt(strings[readArg()]);
                markSeen(shapeIndex);
                break;

            case 46:
            case 47:
                int textIdx = readArg();
                // Opcode 47 shows the text scrolling, 46 without scrolling.
                boolean scroll = (opcode == 47);
                DialogUi.showScrollingText(Game.graphics, strings[textIdx], scroll);
                break;

            case 48:
                Game.openMenu();
                break;

            case 50:
                // Shows the credits, reads one argument and returns to map 0 with no spawn
                // position.
                Game.endingFlag = true;
                Game.updateStatus(2);
                DialogUi.showEndingCredits(Game.graphics);
                readArg();
                Game.changeScene(0, -1, -1, -1);
                break;

            case 51:
                int teamVarType = readOp();
                int teamVarId = readOp();
                int heroIndex = readArg();
                // Stores the hp of the hero's first equipped entry.
                Game.variables[teamVarId] = Game.heroes[heroIndex].getEquipped(0).hp;
                break;

            case 52:
                int heroIndex2 = readArg();
                hero = Game.heroes[heroIndex2];
                // Clears equipment slots 1 and 2; heroes 0 and 1 also receive two fixed skills
                // each.
                hero.equipped[1] = -1;
                hero.equipped[2] = -1;

                if (heroIndex2 == 0) {
                    Game.party.addEquipment(0, 1);
                    Game.party.addEquipment(32, 1);
                }
                if (heroIndex2 == 1) {
                    Game.party.addEquipment(11, 1);
                    Game.party.addEquipment(33, 1);
                }
                break;

            case 53:
                int rankVarType = readOp();
                int rankVarId = readOp();
                int rankHeroIndex = readArg();
                // Reads and, in opcode 54, adds to the hero's scriptValue value.
                Game.variables[rankVarId] = Game.heroes[rankHeroIndex].scriptValue;
                break;

            case 54:
                int raisedHeroIndex = readArg();
                int rankDelta = readArg();
                Game.heroes[raisedHeroIndex].scriptValue += rankDelta;
                break;

            case 55:
                // Stores party gold through writeVar, which reads its own destination words.
                writeVar(Game.party.gold);
                break;

            case 56:
                int goldDelta = readArg();
                Game.party.gold += goldDelta;
                break;

            case 57:
                int statValue = readArg();
                Hero statHero = Game.heroes[readArg()];
                int statType = readArg();

                switch (statType) {
                    case 8:
                        // Only stat type 8 (level) changes anything: a current level above the
                        // target calls growBy with minus the current level, otherwise growBy with
                        // the target, and level is then set to the target.
                        if (statHero.level > statValue) {
                            statHero.growBy(-statHero.level);
                        } else {
                            statHero.growBy(statValue);
                        }
                        statHero.level = statValue;
                        break;
                    default:
                        break;
                }
                // Stats are refreshed and a turn started whatever the stat type.
                statHero.refreshStats();
                statHero.startTurn();
                break;

            case 58:
                int bonusHeroIndex = readArg();
                targetHero = Game.heroes[bonusHeroIndex];
                int bonusStatType = readArg();
                int bonusDelta = readArg();

                // Adds to a bonus stat by type 0 to 7; type 4 and others are ignored. Opcode 75
                // sets the same fields instead of adding.
                switch (bonusStatType) {
                    case 0:
                        targetHero.bonusDefense   += bonusDelta;
                        break;
                    case 1:
                        targetHero.bonusAttack    += bonusDelta;
                        break;
                    case 2:
                        targetHero.bonusHp   += bonusDelta;
                        break;
                    case 3:
                        targetHero.bonusMp   += bonusDelta;
                        break;
                    case 5:
                        targetHero.bonusAgility  += bonusDelta;
                        break;
                    case 6:
                        targetHero.bonusSpirit   += bonusDelta;
                        break;
                    case 7:
                        targetHero.bonusLuck   += bonusDelta;
                        break;
                    default:
                        break;
                }
                targetHero.refreshStats();
                break;

            case 59:
                int resultType = readOp();
                int resultVarId = readOp();
                int itemType = readArg();
                int itemId = readArg();
                int itemCount = Game.party.getCount(itemType, itemId);
                Game.variables[resultVarId] = itemCount;
                break;

            case 60:
                int itemCategory = readArg();
                int itemId2 = readArg();
                int itemAmount = readArg();
                // Category 0 changes skills, 1 items; a negative amount removes that many,
                // anything else adds.
                switch (itemCategory) {
                    case 0:
                        if (itemAmount < 0) {
                            Game.party.removeEquipment((short) itemId2, -itemAmount);
                        } else {
                            Game.party.addEquipment(itemId2, itemAmount);
                        }
                        break;
                    case 1:
                        if (itemAmount < 0) {
                            Game.party.removeItem(itemId2, -itemAmount);
                        } else {
                            Game.party.addItem(itemId2, itemAmount);
                        }
                        break;
                }
                break;

            case 61:
                int expHeroIndex = readArg();
                int expDelta = readArg();
                // Adds experience to the hero chosen by the first argument.
                Game.heroes[expHeroIndex].exp += expDelta;
                break;

            case 62:
                int skillHeroIndex = readArg();
                int skillId = readArg();
                Hero skillHero = Game.heroes[skillHeroIndex];
                skillHero.learnSkill((short) skillId);
                break;

            case 63:
                // Refreshes the leader's terrain before the battle and puts it in layer group 1
                // when that returns true.
                if (selectedActor.updateTerrain()) {
                    selectedActor.layerGroup = 1;
                }

                int dataType = readOp();
                int dataId   = readOp();
                int levelId = readArg();
                int turnLimit = readArg();

                // Build the battle flags from nine booleans
                int flags = 0;

                // Nine booleans map in reading order to bits 0x2, 0x8, 0x4, 0x10, 0x20, 0x40,
                // 0x80, 0x100, 0x200; the sixth also sets specialFlag.
                if (readBool()) { flags |= 0x2; }
                if (readBool()) { flags |= 0x8; }
                if (readBool()) { flags |= 0x4; }
                if (readBool()) { flags |= 0x10; }
                if (readBool()) { flags |= 0x20; }
                if (readBool()) { flags |= 0x40; specialFlag = true; }
                if (readBool()) { flags |= 0x80; }
                if (readBool()) { flags |= 0x100; }
                if (readBool()) { flags |= 0x200; }

                String msgAlly = strings[readArg()];
                String msgEnemy = strings[readArg()];
                int musicId   = readArg();
                int battleMapId = readArg();

                // Draws the battle transition before the battle runs.
                Game.scene.drawFlash(Game.graphics, 5, 0);
                DialogUi.drawLoadingProgress(5);

                Config battle = new Config();
                battle.setMessage(msgAlly, musicId, battleMapId, msgEnemy);

                int battleResult = battle.runBattle(levelId, flags, turnLimit);
                hero = null;
                // Only result 2 is handled: battle flag 0x8 resets the party; otherwise, without
                // flag 0x40 and with turnLimit not 1, a message shows, the game returns to map 0
                // and the cutscene ends.
                switch(battleResult){
                    case 2:
                        if((Config.battleFlags & 0x8)!=0){
                            Game.party.updateCounts();
                            break;
                        }
                        if((Config.battleFlags & 0x40)==0 && turnLimit!=1){
                            DialogUi.showMessage(Game.graphics, "技不如人,饮恨而终", -1, 3);
                            Game.changeScene(0, -1, -1, -1);
                            scriptDone = true;
                            break;
                        }
                }
                break;

            case 64:
                for (int i = 0; i < Game.party.memberCount; i++) {
                    // Starts a new turn for every party member.
                    Game.party.members[i].startTurn();
                }
                break;

            case 65:
                int goldShopMode = readArg();
                // This calls DialogUi.openGoldShop, while opcode 92 reaches openYuanbaoShop through
                // showBox.
                showMessage(goldShopMode);
                break;

            case 66:
                int memberVarType = readOp();
                int memberVarId = readOp();
                int memberSpriteId = readArg();
                int found = 0;

                // Stores 1 when any party member has the given sprite id, else 0.
                for (int i = 0; i < Game.party.memberCount; i++) {
                    if (Game.party.members[i].spriteId == memberSpriteId) {
                        found = 1;
                    }
                }

                Game.variables[memberVarId] = (found != 0) ? 1 : 0;
                break;

            case 67:
                // set key hint text
                Game.keyHint = strings[readArg()];
                // The hint text comes from the string table and its index from the next argument.
                Game.keyHintIndex = readArg();
                System.out.println("设置7键提示:"+ Game.keyHint);
                break;

            case 68:
                Game.party.recruit((short)readArg());
                // The party changed, so the follow chain is rebuilt.
                linkParty();
                break;

            case 69:
                Game.party.removeMember((short)readArg());
                linkParty();
                break;

            case 70:
                int flaggedHeroIndex = readArg();
                boolean flagged = readBool();
                // Only a false argument changes the hero; a true one leaves active as it was.
                if(!flagged){
                    Game.heroes[flaggedHeroIndex].active = flagged;
                }
                break;

            case 71:
                // show title banner
                titleTimer = 0;
                // Restarts the title banner from the top of its slide.
                showTitle = true;
                break;

            case 72: // 0x48 — bet prompt with fixed options
                readArg();

                String[] betOptions = new String[] { "赌就赌", "手气差,算了" };

                // Shows two fixed choices; the result is not stored.
                int betResult = DialogUi.selectFromMenu(Game.graphics, "是否要赌博？", betOptions, true, false);
                if (betResult != 0) {

                }
                break;

            case 75: // 0x4b — set hero property
                targetHero = Game.heroes[readArg()];
                int setStatType = readArg();
                int setStatValue = readArg();

                switch (setStatType) {
                    case 0:   targetHero.bonusDefense  = setStatValue;    break;
                    case 1:   targetHero.bonusAttack   = setStatValue;    break;
                    case 2:   targetHero.bonusHp  = setStatValue;    break;
                    case 3:   targetHero.bonusMp  = setStatValue;    break;
                    case 5:   targetHero.bonusAgility   = setStatValue;    break;
                    case 6:   targetHero.bonusSpirit  = setStatValue;    break;
                    case 7:   targetHero.bonusLuck    = setStatValue;    break;
                    default:
                        break;
                }
                targetHero.refreshStats();
                break;

            case 76:
                Hero gearHero = Game.heroes[readArg()];
                int gearType = readArg();
                int gearItemId = readArg();

                // Adds one skill of the given type before equipping the item found for this hero's
                // sprite id.
                Game.party.addEquipment(gearType, 1);

                Item[] equippedSkills = Game.party.getEquipmentBySlotAndType(new int[] { gearItemId }, gearHero.spriteId);
                gearHero.equipItem(gearItemId, equippedSkills[0]);
                break;

            case 77:
                targetHero = Game.heroes[readArg()];
                targetHero.forgetSkill((short)readArg());
                break;

            case 78: // 0x4e — clear experience points
                targetHero = Game.heroes[readArg()];
                targetHero.exp = 0;
                break;

            case 79: // 0x4f
                // Opcodes 79 and 93 are identical; skipFlag also stops drawLayers from painting
                // tiles.
                Game.skipFlag = readBool();
                if (Game.skipFlag) {
                    // Mark sprites scripted, except up to five listed ones
                    int[] keptIndices = new int[5];
                    // Marks entries of sortBuffer, the last frame's visible list, so argument
                    // indices refer to sortBuffer positions rather than sprite ids; a negative
                    // index leaves no exception.
                    for (int i = 0; i < visibleCount; i++) {
                        sortBuffer[i].scripted = true;
                    }
                    for (int i = 0; i < 5; i++) {
                        keptIndices[i] = readArg();
                        if (keptIndices[i] >= 0) {
                            sortBuffer[keptIndices[i]].scripted = false;
                        }
                    }
                } else {
                    // Consume the arguments and clear the scripted marks
                    for (int i = 0; i < 5; i++) {
                        // All five arguments are still consumed so the cursor stays aligned.
                        readArg();
                    }
                    for (int i = 0; i < spriteCount; i++) {
                        sprites[i].scripted = false;
                    }
                }
                break;

            case 80: // 0x50 — enable corner sparkles
                DialogUi.sparkleFrames = readArg();
                // Turning sparkles on also sets DialogUi.sparkleOffset to 3; while already on only
                // sparkleFrames changes.
                if (!Game.sparkles) {
                    Game.sparkles = true;
                    DialogUi.sparkleOffset = 3;
                }
                break;

            case 81: // 0x51 — enable vignette
                Game.vignette = readBool();
                break;

            case 82: // 0x52 — banner band
                Game.banner = readBool();
                boolean bandDir = readBool();
                // True starts the band at offset 0 expanding, false at 62 collapsing; both read a
                // speed.
                if (bandDir) {
                    DialogUi.bannerOffset = 0;
                    DialogUi.bannerSpeed = readArg();
                    DialogUi.bannerExpanding = true;
                } else {
                    DialogUi.bannerOffset = 62;
                    DialogUi.bannerSpeed = readArg();
                    DialogUi.bannerExpanding = false;
                }
                break;

            case 83: // 0x53 — screen flash effect
                Game.screenFlash = readBool();
                DialogUi.flashColorIndex = readArg();
                // Only 0 or 1 are accepted; anything else turns the flash off and resets flashColorIndex to
                // 0.
                if (DialogUi.flashColorIndex != 0 && DialogUi.flashColorIndex != 1) {
                    Game.screenFlash = false;
                    DialogUi.flashColorIndex = 0;
                }
                break;

            case 84: // 0x54 — show transition image
                int cgIndex = readArg();
                String cgText = strings[readArg()];
                int slideDirection = readArg();

                DialogUi.showCgTransition(cgIndex, cgText, slideDirection);
                break;

            case 85:
                DialogUi.tryLeaveRealm(readBool());
                break;

            case 86: // 0x56
                DialogUi.drawRealmUpgradeMenu(Game.graphics);
                break;

            case 87: // 0x57 — set table entry field
                boolean shopTable = readBool();
                if (shopTable) {
                    int rowIndex = readArg();
                    int value = readArg();
                    // The value is stored as its decimal text in column 2 of the chosen table.
                    Game.mainQuests[rowIndex][2] = "" + value;
                } else {
                    int rowIndex = readArg();
                    int value = readArg();
                    Game.sideQuests[rowIndex][2] = "" + value;
                }
                break;

            case 88: // 0x58
                DialogUi.runSilverLottery(Game.graphics);
                break;

            case 89: // 0x59
                // Adds to the party score.
                Game.party.score += readArg();
                System.out.println("World.myteam.Guangold : " + Game.party.score);
                break;

            case 90: // 0x5a
                DialogUi.runPigStage(Game.graphics);
                break;

            case 91: // 0x5b
                DialogUi.runFaceStage(Game.graphics);
                break;

            case 92: // 0x5c
                int yuanbaoShopMode = readArg();
                showBox(yuanbaoShopMode);
                break;

            case 93: // 0x5d
                Game.skipFlag = readBool();
                if (Game.skipFlag) {
                    // Mark sprites scripted, except up to five listed ones
                    int[] keptIndices = new int[5];
                    for (int i = 0; i < visibleCount; i++) {
                        sortBuffer[i].scripted = true;
                    }
                    for (int i = 0; i < 5; i++) {
                        keptIndices[i] = readArg();
                        if (keptIndices[i] >= 0) {
                            sortBuffer[keptIndices[i]].scripted = false;
                        }
                    }
                } else {
                    // Consume the arguments and clear the scripted marks
                    for (int i = 0; i < 5; i++) {
                        readArg();
                    }
                    for (int i = 0; i < spriteCount; i++) {
                        sprites[i].scripted = false;
                    }
                }
                break;

            case 94: // 0x5e
                int officeType = 0;
                // Each upgrade screen opens only once Game.variables[0] reaches its threshold;
                // otherwise a message is shown.
                if (Game.variables[0] < Game.timeThreshold1) {
                    DialogUi.showMessage(Game.graphics, "时机未到", 10, 0);
                } else {
                    DialogUi.runOfficeUpgrade(Game.graphics, officeType);
                }
                break;

            case 95: // 0x5f
                int skillType = 0;
                if (Game.variables[0] < Game.timeThreshold2) {
                    DialogUi.showMessage(Game.graphics, "时机未到", 10, 0);
                } else {
                    DialogUi.runSkillUpgrade(Game.graphics, skillType);
                }
                break;

            case 96: // 0x60
                int cannonType = 0;
                if (Game.variables[0] < Game.timeThreshold3) {
                    DialogUi.showMessage(Game.graphics, "时机未到", 10, 0);
                } else {
                    DialogUi.runGunUpgradeMenu(Game.graphics, cannonType);
                }
                break;

            case 97: // 0x61
                DialogUi.runExchangeScreen(Game.graphics);
                break;

            default:
                break;
        }
    }

    private void markSeen(int index) {
        if (Game.seenFlags[index] >= 1) {
            return;
        }
    }

    // ---------------------------------------------------------------
    //  Perform arithmetic: add, subtract, multiply, divide
    // ---------------------------------------------------------------
    public int calcOp(int a, int op, int b) {
        // Unknown operators add: calcOp(7, 3, 2) returns 3, calcOp(7, 9, 2) returns 9; dividing by
        // zero throws ArithmeticException.
        switch (op) {
            case 0:  return (a + b);
            case 1: return (a - b);
            case 2: return (a * b);
            case 3:  return (a / b);
            default: return (a + b);
        }
    }

    /**
     * Blocks the script until the sprite's 0x400 flag is cleared, stepping only this sprite's
     * movement and all animations at 60 ms per frame.
     */
    public void waitMoveDone(Sprite sprite) {
        while (sprite.getFlag(10)) {
            sprite.update();
            updateSprites();
            drawFrame(Game.graphics);
            Game.screen.repaintNow();
            Game.pause(60);
        }
    }

    /**
     * Blocks until the sprite's animation reports done, redrawing every 60 ms.
     */
    public void waitIdle(Sprite sprite) {
        while (!sprite.animDone) {
            updateSprites();
            drawFrame(Game.graphics);
            Game.screen.repaintNow();
            Game.pause(60);
        }
    }

    // ---------------------------------------------------------------
    //  Redraw the scene if its tile layer and chunks are loaded
    // ---------------------------------------------------------------
    public void refreshStage() {
        // Skipped while the tile layer or chunks are missing.
        if (tileLayer != null && chunks != null) {
            drawFrame(Game.graphics);
        }
    }

    /**
     * 作用：初始化
     */
    public void initRun() {
        // Images are loaded before event 0 fires so startup triggers can draw.
        reloadChunks();
        runTriggers(0);
    }

    /**
     * 作用：显示游戏界面
     *
     */
    public void showScene() {
        Screen screen = Game.screen;
        // The first frame is shown before music 0 starts looping and event 1 fires.
        drawFrame(screen.getBufferGraphics());
        screen.repaintNow();

        GameUtil.playMusic(0, true);
        runTriggers(1);
    }

    /**
     * Runs the scene-end triggers.
     */
    public void finish() {
        // Event 2 runs before dispose.
        runTriggers(2);
    }

    // 处理输入
    public void handleInput() {
        // With a nonzero menuMode, key 4096 opens the purchase menu and 8192 the main menu;
        // input is reset afterwards so the same press does not reopen them, and key 1024 does
        // nothing.
        if (Game.menuMode != 0) {
            if (Screen.isPressed(4096)) {
                DialogUi.showPurchaseMenu(Game.graphics, this, 1);
                Screen.resetInput();
            } else if (Screen.isPressed(8192)) {
                DialogUi.showMainMenu(Game.graphics, this);
                Screen.resetInput();
            } else if (Screen.isPressed(1024)) {
            }
        }
        // Any key just pressed fires event 8.
        if (Screen.isAnyJustPressed()) {
            runTriggers(8);
        }
    }

    /**
     * Runs the per-frame triggers.
     */
    public void runPhase() {
        // Fired every frame from updateFrame.
        runTriggers(3);
    }

    /**
     * Rebuilds the party follow chain: the first member leads, the others follow in order.
     */
    public void linkParty() {
        // Requires at least one party member, because the clearing loop starts at memberCount - 1.
        Sprite player = null;
        short[] members = new short[Game.party.memberCount];

        // Unlinks slots from memberCount - 1 upward: with 3 members, slots 2 and 3 lose their
        // follow target.
        for (int i = Game.party.memberCount - 1; i < actorsById.length; i++) {
            if (actorsById[i] != null) {
                actorsById[i].follow = null;
            }
        }

        for (int i = 0; i < members.length; i++) {
            members[i] = Game.party.members[i].spriteId;
        }

        // Member 0's sprite leads and takes focus; each later member follows the one before it:
        // spriteIds [2, 0, 1] give 2 leading, 0 following 2 and 1 following 0.
        for (int i = 0; i < members.length; i++) {
            if (actorsById[members[i]] != null) {
                if (i == 0) {
                    selectedActor = actorsById[members[i]];
                    selectedActor.follow = null;
                    focusActor = selectedActor;
                    player = selectedActor;
                } else {
                    actorsById[members[i]].setFollow(player);
                    player = actorsById[members[i]];
                }
                // Every party sprite that exists is made active.
                player.active = true;
            }
        }
    }

    /**
     * 作用：显示对话
     */
    public void showDialog(int portrait, int unused, String name,
                           String text) {
        // The name is passed before the text, together with this scene and the portrait.
        DialogUi.showDialogue(
                name, text, this, null, 0, portrait);
    }

    /**
     * Slides one sprite across a red band in the middle of the view: pos grows by step, which
     * grows by stepAccel up to maxStep, until pos reaches the screen width. A zero step and zero
     * acceleration never end the loop.
     */
    private void runTransition(int spriteIndex, int animIndex, int bandHeight, int step, int stepAccel, int maxStep, int targetPercent, int bounces, boolean reverse) {
        Sprite sprite = sprites[spriteIndex];
        sprite.setAnim(animIndex, true);
        int pos = 0;
        // Travel range is the screen width minus the sprite's bounds[2].
        int maxPos = Screen.screenWidth - sprite.bounds[2];
        int posY = viewHeight / 2 + (sprites[spriteIndex].bounds[3] - sprites[spriteIndex].bounds[1]) / 2;
        Graphics g = Game.graphics;
        // Screen.clipTop and canvasHeight are set to the band's top and bottom for the
        // duration and reset afterwards.
        Screen.clipTop = (viewHeight - bandHeight) / 2;
        Screen.canvasHeight = Screen.clipTop + bandHeight;
        boolean finished = false;
        while (!finished && pos < Screen.screenWidth) {
            // On reaching targetPercent of the range, the sprite is held there one frame per
            // remaining bounce: a range of 200 and 50 percent holds it at 100.
            if (pos >= maxPos * targetPercent / 100 && bounces > 0) {
                pos = maxPos * targetPercent / 100;
                bounces--;
            } else {
                pos += step;
                step = Math.min(step + stepAccel, maxStep);
            }

            drawBlinds(bandHeight, g);
            // reverse draws at maxPos - pos, so the sprite travels right to left.
            if (!reverse) {
                sprites[spriteIndex].frames.draw(Game.graphics, pos, posY, sprites[spriteIndex].flipX, sprites[spriteIndex].flipY, sprites[spriteIndex].tileId);
            } else {
                sprites[spriteIndex].frames.draw(Game.graphics, maxPos - pos, posY, sprites[spriteIndex].flipX, sprites[spriteIndex].flipY, sprites[spriteIndex].tileId);
            }
            sprites[spriteIndex].tickAnim();
            Game.screen.repaintNow();
            Game.flushFrame();
        }
        Screen.clipTop = 0;
        Screen.canvasHeight = Screen.screenHeight;
    }

    /**
     * Fills the band with strips 1 to 5 px high in random shades of red from 100 to 255, trimming
     * the last strip to the band's bottom: viewHeight 320 and band 80 cover y 120 to 200.
     */
    private void drawBlinds(int bandHeight, Graphics g) {
        int y = (viewHeight - bandHeight) / 2;
        int dy = 1;
        int maxRed = 255;
        int green = 0;
        int blue = 0;
        int remaining = bandHeight;
        while (remaining > 0) {
            g.setColor(GameUtil.randomRange(100, maxRed), green, blue);
            int h = GameUtil.randomRange(dy, 5 * dy);
            if (y + h > (viewHeight - bandHeight) / 2 + bandHeight) {
                h = (viewHeight - bandHeight) / 2 + bandHeight - y;
            }
            g.fillRect(0, y, viewWidth, h);
            y += h;
            remaining -= h;
        }
    }

    /**
     * Plays a sprite's animation centered on a black screen, then flashes.
     */
    public void playSpriteAnim(int spriteIndex, int variant) {
        Graphics g = Game.screen.getBufferGraphics();
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;

        // A negative index shows three black frames and then the flash.
        if (spriteIndex < 0) {
            for (int i = 0; i < 3; i++) {
                g.setColor(0x000000);
                g.fillRect(0, 0, viewWidth, viewHeight);
                Game.screen.repaintNow();
                Game.pause(60);
            }

            drawFlash(g, 7, variant);

        } else {
            // Restarts the sprite's current animation and draws it at the view centre on black
            // until it finishes.
            sprites[spriteIndex].setAnim(sprites[spriteIndex].animIndex, true);

            while (!sprites[spriteIndex].animDone) {
                g.setColor(0x000000);
                g.fillRect(0, 0, viewWidth, viewHeight);
                sprites[spriteIndex].frames.draw(Game.graphics, centerX, centerY, sprites[spriteIndex].flipX, sprites[spriteIndex].flipY, sprites[spriteIndex].tileId);
                sprites[spriteIndex].tickAnim();
                Game.screen.repaintNow();
                Game.pause(60);
            }

            drawFlash(g, 7, variant);
        }
    }

    /**
     * Even frames are black and odd frames use colorFor(variant): seven frames give four black and
     * three coloured, each 60 ms, with the curtain bars kept.
     */
    public void drawFlash(Graphics g, int n, int variant) {
        for (int f = 0; f < n; f++) {
            g.setColor((f & 1) == 0 ? 0x000000 : colorFor(variant));
            g.fillRect(0, 0, viewWidth, viewHeight);
            drawCurtain(g);
            Game.screen.repaintNow();
            Game.pause(60);
        }
    }

    /**
     * Blackout transition.
     *
     * isIn  — true removes the blackout, false leaves the screen black
     * style — 0 = wipe, 1 = tiled
     */
    public void fadeScreen(boolean isIn, int style) {
        // Sprites with flag 0x800 stop being drawn; nothing in this method draws them again.
        for (int i = 0; i < spriteCount; i++) {
            if ((sprites[i].flags & 0x800) != 0) {
                sprites[i].visible = false;
            }
        }
        Graphics g = Game.graphics;

        // Fading in clears the blackout bit first so drawFrame shows the scene during the wipe.
        if (isIn)  effectMask &= ~(1 << 0);
        if (style == 0) {
            // A black edge moves 13 px per frame with two trailing bars; fading in starts at
            // viewWidth + 13 and moves left, fading out starts at 0 and moves right. A 240 px view
            // takes about 20 frames.
            int step = 13;
            int limit = viewWidth + step;

            int cur = isIn ? limit : 0;
            int dir = isIn ? -step : step;

            while (cur >= -step && cur <= limit) {
                drawFrame(g);
                g.setColor(0x000000);
                g.fillRect(0, 0, cur, Screen.screenHeight);
                g.fillRect(cur + 3, 0, 9, Screen.screenHeight);
                g.fillRect(cur + 3 + 9 + 7, 0, 4, Screen.screenHeight);
                cur += dir;
                drawCurtain(g);
                Game.screen.repaintNow();
                Game.pause(60);
            }
        } else if (style == 1) {
            // A grid of 20 px tiles over (width + height) / 20 frames: 240 + 320 gives 28.
            int tileSize = 20;
            int pattern = isIn ? 5 : 6;
            int loops = (Screen.screenWidth + Screen.screenHeight) / tileSize;
            int i = 0;

            // Centres the grid: a 176 px screen gives -16 / 2 = -8.
            int ox = -Screen.screenWidth % tileSize / 2;
            int oy = -Screen.screenHeight % tileSize / 2;

            while (i++ < loops) {
                if (isIn) drawFrame(g);
                g.setColor(0x000000);

                for (int y = 0; y < Screen.screenHeight / tileSize + 1; y++) {
                    int posY = 0, posX = 0;
                    if (pattern == 1 || pattern == 5 || pattern == 6) posY = -y;
                    else if (pattern == 2 || pattern == 7 || pattern == 8) posY = y;

                    for (int x = 0; x < Screen.screenWidth / tileSize + 1; x++) {
                        if (pattern == 3 || pattern == 5 || pattern == 7) posX = -x;
                        else if (pattern == 4 || pattern == 6 || pattern == 8) posX = x;

                        // Each tile's inset grows with the frame and shrinks toward the lower
                        // right, so tiles change along a diagonal; a negative size draws nothing.
                        int ext = posX + posY;

                        // Fading in shrinks the black squares over a fresh frame; fading out grows
                        // them over the previous frame without redrawing.
                        int fade = isIn ? i : loops / 2 - i;

                        int pad = fade + ext;
                        g.fillRect(ox + x * tileSize + fade + ext, oy + y * tileSize + fade + ext, tileSize - pad * 2, tileSize - pad * 2);
                    }
                }
                drawCurtain(g);
                Game.screen.repaintNow();
                Game.pause(60);
            }
        }
        // Fading out records the blackout in bit 0 and drops the curtain bars.
        if (!isIn) {
            effectMask |= 1 << 0;
            curtainHeight = 0;
        }
    }

    public void showMessage(int menuMode) {
        DialogUi.openGoldShop(Game.graphics, menuMode, this);
    }

    public void showBox(int menuMode) {
        DialogUi.openYuanbaoShop(Game.graphics, menuMode, this);
    }

    /**
     * 0 is white, 1 red, and every other id black.
     */
    public int colorFor(int id) {
        if (id == 0) return 0xffffff;
        if (id == 1) return 0xff0000;
        if (id == 2) return 0x000000;
        return 0x000000;
    }
}
