/*
 * Runs scripted story events as a small command interpreter. start loads a script's command rows
 * and its dialog lines, update runs commands against the campaign and the shared GameData tables,
 * and draw renders the text, dialog, choice menu, background or effect that the last commands set
 * up. Each command row holds an opcode in column 0, operands in columns 1 to 5 and a text index in
 * column 6, and pc walks the rows. The script pauses while blocking, pendingCount, choiceMode,
 * waiting, waitFrames or a running effect holds it; updateChoice releases dialog blocks and
 * resumes at a picked option. The scriptDef table holds each script's status and trigger
 * conditions; loadDefs reads it and must run before start, isAvailable or the find methods, and
 * finish writes the status back.
 */
package calvitec.com.game.battle;

import app.grid.Actor;
import app.grid.Animator;
import app.grid.DataFile;
import app.grid.DialogRenderer;
import app.grid.Sprite;

class ScriptRunner {

    /**
     * Unit index that command 4 uses as the speaker when its column 1 is zero; start resets it to
     * zero, so a command 4 with no speaker then shows no name.
     */
    public int defaultActor;
    /**
     * Face slot that command 4 shows when its column 2 is zero; start does not reset this one,
     * unlike defaultActor.
     */
    public int defaultTarget;
    /**
     * Shake offsets for command 18: starting a shake subtracts half of screenRect's width and
     * height from them, and command 18 with column 5 equal to 1 sets both back to zero.
     */
    public int shakeX, shakeY;
    /**
     * Id of the running script, or zero when idle; update, updateChoice and draw return early
     * below 1, and finish and running past the last row both set it back to zero.
     */
    private int scriptId = 0;
    /**
     * Row of code to run next; jump commands store their target minus one because update adds one
     * after every command.
     */
    public int pc = 0;
    /**
     * Frame counter raised on every update call, even while paused; commands 2 and 3 reset it, and
     * draw uses it to delay the face portrait and to scroll text upward.
     */
    public int tick = 0;
    /**
     * Nonzero while a screen shake from command 18 is in force; update runs no command while it is
     * set.
     */
    public int waiting = 0;
    /**
     * Set by dialog commands 3 and 4; the script holds until updateChoice sees
     * DialogRenderer.advanceDialogPage return 1 and clears it.
     */
    public int blocking = 0;
    /**
     * When nonzero, draw shows the typewriter dialog box with the speaker name and face, and draws
     * no choice menu or effects after it.
     */
    public int dialogMode = 0;
    /**
     * When nonzero, draw shows texts[textIndex] as a centered narration box and returns before any
     * other text, dialog, menu or effect.
     */
    public int textMode = 0;
    /**
     * When nonzero, draw scrolls texts[textIndex] up from the bottom of the screen, two pixels per
     * tick.
     */
    public int scrollMode = 0;
    /**
     * Number of move orders issued by command 6; update runs no command while it is above zero,
     * and this class only ever increments it.
     */
    public int pendingCount = 0;
    /**
     * Slot of the last effect started by command 28; while nonzero, update advances every active
     * animator and waits until none is active.
     */
    public int effectsActive = 0;
    /**
     * Nonzero while the choice menu from command 10 is shown; updateChoice clears it when an
     * option is picked.
     */
    public int choiceMode = 0;
    /**
     * alignMode puts the face on the left when 1 and on the right otherwise; waitFrames is a
     * countdown of frames the script stays paused; speakerStyle 1 makes draw pass alignment 2
     * instead of 0 for narration.
     */
    public int alignMode = 0, waitFrames = 0, speakerStyle = 0;
    /**
     * When 1, draw paints the event background, or a full-screen black texture when no image is
     * loaded, before anything else; start seeds it from scriptDef column 8 and commands 13 and 30
     * change it.
     */
    public int drawBackground = 0;
    /**
     * Script definition rows from /db/ScriptDef.dat: column 0 id, 1 status, 2 trigger kind, 3
     * trigger key, 4 condition kind, 5 and 6 condition operands, 7 prerequisite script, 8 initial
     * background flag, 10 a value read by condition kind 15, 11 a blocking unit-table row and 12
     * to 16 blocking units.
     */
    public int[][] scriptDef;
    /**
     * Command rows of the running script; update rewrites some columns in place, namely the 8888
     * and 9999 placeholders, column 5 of command 35 and a zero column 1 of commands 20 to 22.
     */
    public int[][] code;
    /**
     * Index into texts of the current narration, dialog line or choice prompt, taken from column 6
     * of the command.
     */
    public int textIndex;
    /**
     * Name shown in the dialog box: GameData.SPEAKER_NAMES at the speaking unit's attrs[4], or
     * null when no unit is given.
     */
    public String speaker;
    /**
     * Event image created empty by loadDefs and loaded by command 30; draw scales it to the full
     * screen when bgFlag is 1.
     */
    public Sprite background;
    /**
     * Becomes 1 once command 30 loads an event image; while it is 0, a background that is switched
     * on draws as black. start resets it.
     */
    public int bgFlag = 0;
    /**
     * Row 0 holds a shown flag and the option count; rows 1 to count hold each option's target row
     * and text index, so the nine rows fit at most eight options.
     */
    public int[][] choices = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Portrait slots sized by command 25 and filled by command 26; focusIndex picks the one draw
     * shows.
     */
    public Sprite[] faces;
    /**
     * Actor slots sized by command 25 and emptied by clearObjects when a script finishes.
     */
    public Actor[] cells;
    /**
     * Animator slots sized by command 25 and filled on demand by command 28; update advances the
     * active ones and draw paints them last.
     */
    public Animator[] effects;
    /**
     * texts holds the current script's dialog lines, split from its .dlg file at start; labels
     * holds fifty optional lines that command 4 copies into texts at the same index before showing
     * it.
     */
    public String[] texts, labels = new String[50];
    /**
     * Twenty values that command 26 can use as a face image id when it is given no unit.
     */
    public int[] tempValues = new int[ 20];
    /**
     * Script variables 0 to 64 for commands 31 to 35; commands 31 and 32 skip any write to slot 0.
     */
    public int[] registers = new int[65];
    /**
     * Face slot drawn beside the dialog; zero or an empty slot draws no face.
     */
    public int focusIndex;
    /**
     * A script with id n reads its commands from /script/n.spt and its dialog lines from
     * /script/n.dlg.
     */
    public static String scriptDir = "/script/", dialogExt = ".dlg", scriptExt = ".spt";

    /**
     * Replaces face slot index with a new Sprite loaded from /face/ plus faceId plus the image
     * extension, so faceId 12 loads "/face/12" with that extension; index must be below
     * faces.length, which command 25 sets.
     */
    private void loadFace(int index, int faceId) {
        faces[index] = new Sprite();
        faces[index].load("/face/" + String.valueOf(faceId) + GameData.IMAGE_EXT);
    }

    /**
     * Drops the previous arrays and allocates each with one extra slot, so the numbers 1 to count
     * index directly; a count of zero or less leaves that array null. Example: counts 2, 0 and 3
     * give faces of length 3, cells null and effects of length 4.
     */
    private void allocObjects(int spriteCount, int actorCount, int animCount) {
        cells = null;
        effects = null;
        faces = null;
        if (spriteCount > 0) {
            faces = new Sprite[spriteCount + 1];
        }
        if (actorCount > 0) {
            cells = new Actor[actorCount + 1];
        }
        if (animCount > 0) {
            effects = new Animator[animCount + 1];
        }
    }

    private void reserved(int a, int b, int c) {
    }

    /**
     * Empties every effect and actor slot but keeps the arrays and their lengths; the faces array
     * is left as it is.
     */
    private void clearObjects() {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                effects[i] = null;
            }
        }
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                cells[i] = null;
            }
        }
    }

    /**
     * Handles input while a script runs and returns 0 when idle, 1 otherwise. It first releases a
     * dialog block if the renderer turned the page, then, while a choice menu is up, asks the
     * canvas which option lies under (x, y).
     */
    public int updateChoice(Canvas canvas, int x, int y) {
        if (scriptId < 1) {
            return 0;
        }
        // The page check runs only while blocking is set, so a dialog command holds the script
        // until advanceDialogPage reports 1.
        if (blocking > 0 && DialogRenderer.advanceDialogPage() == 1) {
            blocking = 0;
        }
        if (choiceMode > 0) {
            int gridId;
            // The option count picks the layout grid: 2 uses grid 30, 3 uses 31, 4 uses 32 and any
            // other count 33; draw picks the same grids, so hit areas and drawn options match.
            if (choices[0][1] == 2) {
                gridId = 30;
            } else {
                gridId = choices[0][1] == 3 ? 31 : choices[0][1] == 4 ? 32 : 33;
            }
            // A result of 0 or more is the picked option's index; a negative result leaves the
            // menu up for the next call.
            int selected = canvas.pick(gridId, x, y);
            if (selected >= 0) {
                choiceMode = 0;
                // Option i sits in row i plus one. Its target row is assigned as it is, not minus
                // one, because update runs the row at pc before adding one. Example: options
                // targeting rows 20 and 35 with index 1 picked resume at row 35.
                pc = choices[selected + 1][0];
            }
        }
        return 1;
    }

    /**
     * Runs at most one command per call, or a chain of them when command 6 mode 2 continues, and
     * returns 0 except when command 1 ends the script with a result for the caller.
     */
    public int update(Campaign campaign) {
        if (scriptId < 1) {
            return 0;
        }
        // Running past the last row ends the script without finish, so its scriptDef status and
        // display state stay as they were and the next call returns 0 at once.
        if (pc >= code.length) {
            scriptId = 0;
            pc = 1;
            return 0;
        }
        // tick counts every call, paused or not, which lets draw keep scrolling text and timing
        // the face delay while the script waits.
        tick++;
        // The pause sources are tested in order and only the first that applies acts, so
        // waitFrames counts down only when nothing else holds the script.
        boolean stop = blocking > 0 || pendingCount > 0 || choiceMode > 0;
        if (!stop) {
            if (waiting > 0) {
                stop = true;
            }
        }
        if (!stop) {
            // Animators advance here once per frame, not in draw; the script resumes on the first
            // frame in which none reports itself active.
            if (effectsActive > 0 && effects != null) {
                int activeCount = 0;
                for (int i = 0; i < effects.length; i++) {
                    if (effects[i] != null && effects[i].active) {
                        effects[i].advance();
                        activeCount++;
                    }
                }
                if (activeCount > 0) {
                    stop = true;
                }
            }
        }
        if (!stop) {
            // A countdown of n holds the script for n calls and lets it run on the next; command
            // 2's default of 40 therefore pauses forty frames.
            if (waitFrames > 0) {
                waitFrames--;
                stop = true;
            }
        }
        if (!stop) {
            // runs one command per frame; a move command with mode 2 continues with the next one
            boolean loop = false;
            // loop is set only by command 6 mode 2; any other command leaves the while after one
            // row, so most commands cost one frame each.
            while (!stop) {
                // Prints pc and columns 0 to 5 of each row to standard output before it runs.
                System.out.print(pc);
                System.out.print("  ");
                System.out.print(code[pc][0]);
                System.out.print("  ");
                System.out.print(code[pc][1]);
                System.out.print("  ");
                System.out.print(code[pc][2]);
                System.out.print("  ");
                System.out.print(code[pc][3]);
                System.out.print("  ");
                System.out.print(code[pc][4]);
                System.out.print("  ");
                System.out.print(code[pc][5] + "\n");
                // Any of columns 1 to 5 holding 8888 becomes the player's attrs[0] and 9999
                // becomes campaign.actionCount, written into the table, so a row revisited by a
                // jump keeps the first value. Example: [8, 5, 1, 3, 1, 9999] with actionCount 4
                // becomes [8, 5, 1, 3, 1, 4] and adds 4 to unit 5's attrs[3].
                for (int i = 1; i < 6; i++) {
                    if (code[pc][i] == 8888) {
                        code[pc][i] = campaign.playerUnit.attrs[0];         // 플레이어 병력변수
                    }
                    if (code[pc][i] == 9999) {
                        code[pc][i] = campaign.actionCount;                //행동력 변수
                    }
                }
                // Opcode in column 0; unknown opcodes fall to the default and only advance pc.
                switch (code[pc][0]) {
                    case 1:      //종료
                        // finish records column 1 as the script's status and sets scriptId to 0
                        // before a result is chosen; code is not cleared, so the rest of this row
                        // can still be read.
                        finish(code[pc][1]);
                        // Column 2 of 1 returns 1 at once and 2 also ends the game scene first;
                        // any other value lets column 3 choose the result.
                        if (code[pc][2] == 1) {
                            return 1;
                        } else if (code[pc][2] == 2) {
                            campaign.game.endScene();
                            return 1;
                        }
                        switch (code[pc][3]) {
                            case 1:
                                // Result 1 opens the trade dialog for column 4 and then ends like
                                // an unlisted result, returning 0 after pc advances.
                                campaign.openTradeDialog(code[pc][4]);
                                break;
                            case 8:
                            case 12:
                            case 11:
                            case 10:
                            case 9:
                            {
                                // For results 8 to 12 a positive column 4 becomes the new
                                // actionCount, and column 3 itself is returned to the caller.
                                if (code[pc][4] > 0) {
                                    campaign.actionCount = code[pc][4];
                                }
                            }
                            return code[pc][3];
                            case 17:
                                return 17;
                            case 18:
                                // Result 18 merges the factions in columns 4 and 5 before
                                // returning 18; results 17 and 19 are returned with no other
                                // action.
                                campaign.mergeFaction(code[pc][4], code[pc][5]);
                                return 18;
                            case 19:
                                return 19;
                            default: break;
                        }
                        break;
                    case 2:      //지문
                        // Narration: hides dialog and choices, shows texts[column 6] and pauses
                        // for column 1 frames, or 40 when column 1 is not positive; column 2 sets
                        // speakerStyle and column 3 scrollMode.
                        dialogMode = 0;
                        choiceMode = 0;
                        textMode = 1;
                        waitFrames = 40;
                        textIndex = code[pc][6];
                        if (code[pc][1] > 0) {
                            waitFrames = code[pc][1];
                        }
                        speakerStyle = code[pc][2];
                        scrollMode = code[pc][3];
                        // scrollMode 1 turns the centered box off, because draw tests textMode
                        // first and would otherwise return before drawing the scroll.
                        if (scrollMode == 1) {
                            textMode = 0;
                        }
                        // Resetting tick starts the scroll from the bottom of the screen and
                        // restarts the face delay.
                        tick = 0;
                        // Column 4 of 1 replaces the line at column 6 with campaign.endingText
                        // before it is shown.
                        if (code[pc][4] == 1) {
                            texts[code[pc][6]] = campaign.endingText;
                        }
                        break;
                    case 3:      //유닛에게 대화
                        // Dialog by unit: column 1 is the speaking unit (0 for none), column 2 the
                        // face slot and column 3 the face side; blocking holds the script until
                        // the page is turned.
                        blocking = 1;
                        dialogMode = 1;
                        textMode = 0;
                        choiceMode = 0;
                        scrollMode = 0;
                        textIndex = code[pc][6];
                        int nameIndex = code[pc][1];
                        if (nameIndex == 0) {
                            speaker = null;
                        }
                        else {
                            // The name comes from SPEAKER_NAMES at the unit's attrs[4], so the
                            // unit at column 1 must exist in campaign.units.
                            speaker = GameData.SPEAKER_NAMES[campaign.units[nameIndex].attrs[4]];
                        }
                        focusIndex = code[pc][2];
                        alignMode = code[pc][3];
                        tick = 0;
                        break;
                    case 4:
                        // Works like command 3, but zero in column 1 or 2 falls back to
                        // defaultActor or defaultTarget, a label at column 6 replaces the text,
                        // and tick is not reset.
                        blocking = 1;
                        dialogMode = 1;
                        textMode = 0;
                        choiceMode = 0;
                        scrollMode = 0;
                        textIndex = code[pc][6];
                        int spk = code[pc][1];
                        if (spk == 0) {
                            spk = defaultActor;
                        }
                        if (spk == 0) {
                            speaker = null;
                        }
                        else {
                            speaker = GameData.SPEAKER_NAMES[campaign.units[spk].attrs[4]];
                        }
                        focusIndex = code[pc][2];
                        if (focusIndex == 0) {
                            focusIndex = defaultTarget;
                        }
                        alignMode = code[pc][3];
                        // A non-null labels entry overwrites texts at the same index, so the
                        // replacement stays for the rest of this script's run.
                        int labelIndex = code[pc][6];
                        if (labels[labelIndex] != null) {
                            texts[labelIndex] = labels[labelIndex];
                        }
                        break;
                    case 5:      //무명 부활
                        // Restores unit column 1 to full hit points, passing 1 as the second
                        // argument when column 2 is positive and 0 otherwise.
                        int unnamedUnit = code[pc][1];
                        if ((code[pc][2]) > 0) {
                            campaign.restoreFullHp(campaign.units[unnamedUnit], 1);
                        }
                        else {
                            campaign.restoreFullHp(campaign.units[unnamedUnit], 0);
                        }
                        break;
                    case 6:      //이동
                        // Move: column 5 is the mode. Mode 0 does nothing; modes 1 and 2 give unit
                        // column 1 order 8 with columns 3 and 4 as the order's operands and count
                        // one pending move, and mode 2 also runs the next row in the same frame.
                        // Unit 0 is skipped.
                        if (code[pc][5] == 0) {
                            break;
                        }
                        if (code[pc][5] == 1 || code[pc][5] == 2) {
                            int unit = code[pc][1];
                            if (unit == 0) {
                                break;
                            }
                            campaign.units[unit].orders[0] = 8;
                            campaign.units[unit].orders[2] = code[pc][3];
                            campaign.units[unit].orders[3] = code[pc][4];
                            // Each issued move raises pendingCount, so from the next frame the
                            // script waits while it stays above zero.
                            pendingCount++;
                            if (code[pc][5] == 2) {
                                // This break leaves only the switch; loop makes the while run the
                                // next row after pc is incremented.
                                loop = true;
                                break;
                            }
                        }
                        break;
                    case 7:
                        break;
                    case 8:      //유닛 변수값 변경
                        // Changes a value: column 1 unit, column 2 target kind, column 3 index,
                        // column 4 operation (0 set, 1 add, 2 subtract), column 5 amount. The unit
                        // must be 1 or more and present in campaign.units, even for kinds 10 to
                        // 12, which do not use it; an unknown operation or kind changes nothing.
                        int target = code[pc][1];
                        if (target >= 1) {
                            if (campaign.units[target] != null) {
                                int index = code[pc][3];
                                int regType = code[pc][2];
                                // Kind 1 writes the unit's attrs, kind 2 its flags and kind 5 its
                                // skillLevels; other kinds go to the switch below.
                                if (regType == 1) {
                                    //attrs
                                    switch (code[pc][4]) {
                                        case 0:
                                            campaign.units[target].attrs[index] = code[pc][5];
                                            break;
                                        case 1:
                                            campaign.units[target].attrs[index] += code[pc][5];
                                            break;
                                        case 2:
                                            campaign.units[target].attrs[index] -= code[pc][5];
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    if (regType == 2) {
                                        //flags
                                        switch (code[pc][4]) {
                                            case 0:
                                                campaign.units[target].flags[index] = code[pc][5];
                                                break;
                                            case 1:
                                                campaign.units[target].flags[index] += code[pc][5];
                                                break;
                                            case 2:
                                                campaign.units[target].flags[index] -= code[pc][5];
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        if (regType == 5) {
                                            //bytes
                                            switch (code[pc][4]) {
                                                case 0:
                                                    // The amount is cast to a byte first, keeping its
                                                    // low eight bits: 300 becomes 44 and 200 becomes
                                                    // -56.
                                                    campaign.units[target].skillLevels[index] = (byte) code[pc][5];
                                                    break;
                                                case 1:
                                                    campaign.units[target].skillLevels[index] += (byte) code[pc][5];
                                                    break;
                                                case 2:
                                                    campaign.units[target].skillLevels[index] -= (byte) code[pc][5];
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // Kind 9 writes the unit's capacity, 13 and 14 the
                                            // GameData unit rows at the unit's number, 10 a global
                                            // switch, 11 column 1 of an item's stats and 12 an
                                            // item count.
                                            switch (regType) {
                                                case 9:
                                                    switch (code[pc][4]) {
                                                        case 0:
                                                            campaign.units[target].capacity = code[pc][5];
                                                            break;
                                                        case 1:
                                                            campaign.units[target].capacity += code[pc][5];
                                                            break;
                                                        case 2:
                                                            campaign.units[target].capacity -= code[pc][5];
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 13:
                                                    switch (code[pc][4]) {
                                                        case 0:
                                                            // Here the unit number is the row of
                                                            // GameData.unitTable and column 3 its column, so no
                                                            // campaign unit data changes.
                                                            GameData.unitTable[target][index] = code[pc][5];
                                                            break;
                                                        case 1:
                                                            GameData.unitTable[target][index] += code[pc][5];
                                                            break;
                                                        case 2:
                                                            GameData.unitTable[target][index] -= code[pc][5];
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 14:
                                                    switch (code[pc][4]) {
                                                        case 0:
                                                            GameData.unitExtras[target][index] = code[pc][5];
                                                            break;
                                                        case 1:
                                                            GameData.unitExtras[target][index] += code[pc][5];
                                                            break;
                                                        case 2:
                                                            GameData.unitExtras[target][index] -= code[pc][5];
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 10:
                                                    switch (code[pc][4]) {
                                                        case 0:
                                                            // Switch slot column 3 is global; the unit in column
                                                            // 1 only has to pass the checks above.
                                                            GameData.switches.values[index] = code[pc][5];
                                                            break;
                                                        case 1:
                                                            GameData.switches.values[index] += code[pc][5];
                                                            break;
                                                        case 2:
                                                            GameData.switches.values[index] -= code[pc][5];
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 11:
                                                    switch (code[pc][4]) {
                                                        case 0:
                                                            // Always column 1 of the item row at column 3.
                                                            GameData.itemStats[index][1] = code[pc][5];
                                                            break;
                                                        case 1:
                                                            GameData.itemStats[index][1] += code[pc][5];
                                                            break;
                                                        case 2:
                                                            GameData.itemStats[index][1] -= code[pc][5];
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 12:
                                                    switch (code[pc][4]) {
                                                        case 0:
                                                            // Item counts are bytes, so the amount is cut to
                                                            // eight bits as with skill levels above.
                                                            GameData.itemCounts[index] = (byte) code[pc][5];
                                                            break;
                                                        case 1:
                                                            GameData.itemCounts[index] += (byte) code[pc][5];
                                                            break;
                                                        case 2:
                                                            GameData.itemCounts[index] -= (byte) code[pc][5];
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 9:      //일자 변경
                        // Calendar: column 1 adds days, column 2 day parts and column 3 progress;
                        // zero or negative columns are skipped.
                        if (code[pc][1] > 0) {        //days
                            GameClock.advanceDays(code[pc][1]);
                        }
                        if (code[pc][2] > 0) {        //slots
                            GameClock.advanceDayParts(code[pc][2]);
                        }
                        if (code[pc][3] > 0) {        //flag
                            GameClock.addProgress(code[pc][3]);
                        }
                        break;
                    case 10:      //대화 선택지 보이기

                        // Choice menu: column 1 is the option count and column 6 the prompt; the
                        // next count rows are consumed as options, each giving a target row in
                        // column 1 and its text in column 6. Example: count 2 at row 10 reads rows
                        // 11 and 12, pc ends on 12 and the increment below leaves it at 13 while
                        // the menu waits.
                        choiceMode = 1;
                        textMode = 0;
                        dialogMode = 0;
                        choices[0][0] = 1;
                        choices[0][1] = code[pc][1];
                        textIndex = code[pc][6];
                        for (int i = 1; i <= choices[0][1]; i++) {
                            pc++;
                            choices[i][0] = code[pc][1];
                            choices[i][1] = code[pc][6];
                        }
                        break;
                    case 12:     //점프
                        // Jump to the row in column 1: storing it minus one cancels the increment
                        // after the switch. Example: [12, 7] sets pc to 6, which becomes 7.
                        pc = code[pc][1] - 1;
                        break;
                    case 13:     //화면 처리
                        // Screen setup: columns 1 and 2 of 1 reset the renderer's glyph shifts and
                        // offsets, column 3 turns the background on (1) or off (2), and a positive
                        // column 4 pauses that many frames.
                        if (code[pc][1] == 1) {
                            DialogRenderer.initGlyphShifts();
                        }
                        if (code[pc][2] == 1) {
                            DialogRenderer.initGlyphOffsets();
                        }
                        if (code[pc][3] == 1) {
                            drawBackground = 1;
                        }
                        if (code[pc][3] == 2) {
                            drawBackground = 0;
                        }
                        if (code[pc][4] > 0) {
                            waitFrames = code[pc][4];
                        }
                        // A positive column 5 hides every text, dialog, menu and effect mode at
                        // once, but leaves blocking and pending moves as they are.
                        if (code[pc][5] > 0) {
                            textMode = 0;
                            dialogMode = 0;
                            effectsActive = 0;
                            choiceMode = 0;
                            scrollMode = 0;
                        }
                        break;
                    case 14:     //시장 아이템 추가,삭제
                        // Market stock: a positive column 1 adds and a positive column 2 removes,
                        // both with item column 3 and amount column 4, so a row with both set does
                        // both in that order.
                        if (code[pc][1] > 0) {
                            campaign.panelInventory.addStock(code[pc][3], code[pc][4]);
                        }
                        if (code[pc][2] > 0) {
                            campaign.panelInventory.removeSlot(code[pc][3], code[pc][4]);
                        }
                        break;
                    case 15:     //장면 전환
                        // Ends the script with column 4 as its status and raises
                        // GameData.sceneFlag; unlike command 1 it returns 0, and the next update
                        // returns at once because scriptId is now 0.
                        finish(code[pc][4]);
                        GameData.sceneFlag = 1;
                        break;
                    case 16:     //항목 가능성 변경
                        // A positive column 3 names a mission whose status becomes column 4.
                        if (code[pc][3] > 0) {
                            campaign.missions.setStatus(code[pc][3], code[pc][4]);
                        }
                        if (code[pc][1] > 0) {
                            if (code[pc][5] > 0) {
                                // Column 10 is the other script's value, which condition kind 15
                                // reads; the form below sets its status in column 1.
                                scriptDef[code[pc][1]][10] = code[pc][5];
                            } else {
                                // A positive status makes isAvailable refuse that script and the
                                // find methods skip it, and a status of 2 also satisfies other
                                // scripts' prerequisites.
                                scriptDef[code[pc][1]][1] = code[pc][2];
                            }
                        }
                        break;
                    case 17:     //장수등용
                        if (code[pc][1] > 0) {
                            // A positive column 1 is added to the campaign's selection, and the
                            // mission with that id is marked ready only when addSelectedId returns
                            // 0.
                            if (campaign.addSelectedId(code[pc][1]) == 0) {
                                campaign.missions.markReady(code[pc][1]);
                            }
                        }
                        if (code[pc][2] > 0) {
                            // Column 2 gives the mission's reward to the player, drops it from the
                            // selection, claims it and sets entity state 3, in that order.
                            int missionId = code[pc][2];
                            campaign.applyMissionReward(missionId, campaign.playerUnit);
                            campaign.removeSelected(missionId);
                            campaign.missions.claim(missionId);
                            GameData.setEntityState(3, missionId);
                        }
                        if (code[pc][3] > 0) {
                            // A positive column 3 sets that mission back to idle.
                            campaign.missions.markIdle(code[pc][3]);
                        }
                        break;
                    case 18:     //화면 떨림
                        // Shake: column 1 of zero does nothing. Otherwise column 5 of 1 ends the
                        // shake by zeroing waiting and both offsets, while any other value sets
                        // waiting and subtracts half the screen size. Example: a screenRect of 800
                        // by 480 subtracts 400 from shakeX and 240 from shakeY.
                        if (code[pc][1] == 0) {
                        } else {
                            if (code[pc][5] == 1) {
                                waiting = shakeX = shakeY = 0;
                            } else {
                                waiting = 1;
                                shakeX -= (campaign.screenRect[2] >> 1);
                                shakeY -= (campaign.screenRect[3] >> 1);
                            }
                        }
                        break;
                    case 19:     //성 유지,도시 생산
                        // Troop stock: column 1 of 1 adds column 4 troops of type column 3 in one
                        // call, and 2 removes them; a column 3 of zero does nothing.
                        int position = code[pc][1];
                        int cityIndex = code[pc][5] > 0 ? code[pc][5] : campaign.playerUnit.attrs[0];
                        if (code[pc][3] > 0) {
                            if (position == 1) {
                                campaign.addTroopStock(code[pc][3], code[pc][4]);
                            }
                            if (position == 2) {
                                // Removal is made one troop per call, so column 4 of 3 makes three
                                // calls with amount 1.
                                for (int i = 0; i < code[pc][4]; i++) {
                                    campaign.removeTroopStock(code[pc][3], 1);
                                }
                            }
                        }
                        break;
                    case 20:     //스테이터스 변수 조건 확인
                        // Branch on a unit's attrs: column 1 unit, column 2 index, column 3 test
                        // (0 equal, 1 greater, 2 less, 3 not equal), column 4 value, column 5
                        // target row. A zero unit is replaced in the row by actionCount. Example:
                        // [20, 3, 7, 1, 50, 14] goes to row 14 when unit 3's attrs[7] is above 50.
                        if (code[pc][1] == 0) {
                            code[pc][1] = campaign.actionCount;                            //행동 변수
                        }
                        switch (code[pc][3]) {
                            case 0:
                                if (campaign.units[code[pc][1]].attrs[code[pc][2]] == code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 1:
                                if (campaign.units[code[pc][1]].attrs[code[pc][2]] > code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 2:
                                if (campaign.units[code[pc][1]].attrs[code[pc][2]] < code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 3:
                                if (campaign.units[code[pc][1]].attrs[code[pc][2]] != code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 21:
                        // Same layout and tests as command 20, but it reads the unit's flags.
                        if (code[pc][1] == 0) {
                            code[pc][1] = campaign.actionCount;                            //행동 변수
                        }
                        switch (code[pc][3]) {
                            case 0:
                                if (campaign.units[code[pc][1]].flags[code[pc][2]] == code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 1:
                                if (campaign.units[code[pc][1]].flags[code[pc][2]] > code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 2:
                                if (campaign.units[code[pc][1]].flags[code[pc][2]] < code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 3:
                                if (campaign.units[code[pc][1]].flags[code[pc][2]] != code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 22:        //스텟 변수
                        // Same layout and tests as command 20, but it reads the unit's
                        // skillLevels.
                        if (code[pc][1] == 0) {
                            code[pc][1] = campaign.actionCount;
                        }
                        switch (code[pc][3]) {
                            case 0:
                                if (campaign.units[code[pc][1]].skillLevels[code[pc][2]] == code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 1:
                                if (campaign.units[code[pc][1]].skillLevels[code[pc][2]] > code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 2:
                                if (campaign.units[code[pc][1]].skillLevels[code[pc][2]] < code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 3:
                                if (campaign.units[code[pc][1]].skillLevels[code[pc][2]] != code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 23:      //시장 아이템 조건
                        // Branch on the market stock of item column 2, with the usual test in
                        // column 3, value in column 4 and target row in column 5.
                        switch (code[pc][3]) {
                            case 0:
                                if (campaign.panelInventory.countItem(code[pc][2]) == code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 1:
                                if (campaign.panelInventory.countItem(code[pc][2]) > code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 2:
                                if (campaign.panelInventory.countItem(code[pc][2]) < code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 3:
                                if (campaign.panelInventory.countItem(code[pc][2]) != code[pc][4]) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 24:     //조건
                        // General branch: column 1 picks the source, column 2 its index, column 3
                        // the test (0 equal, 1 greater, 2 less, 3 not equal), column 4 the value
                        // and column 5 the target row. Source 1 reads column 3 of the mission data
                        // row.
                        if (code[pc][1] == 1) {
                            switch (code[pc][3]) {
                                case 0:        //도시가능성변수
                                    if (campaign.missions.data[code[pc][2]][3] == code[pc][4]) {
                                        pc = code[pc][5] - 1;
                                    }
                                    break;
                                case 1:
                                    if (campaign.missions.data[code[pc][2]][3] > code[pc][4]) {
                                        pc = code[pc][5] - 1;
                                    }
                                    break;
                                case 2:
                                    if (campaign.missions.data[code[pc][2]][3] < code[pc][4]) {
                                        pc = code[pc][5] - 1;
                                    }
                                    break;
                                case 3:
                                    if (campaign.missions.data[code[pc][2]][3] != code[pc][4]) {
                                        pc = code[pc][5] - 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Source 2 reads the status column of a script row in the campaign
                            // event manager's scriptDef.
                            if (code[pc][1] == 2) {//엔카운터 조건 확인
                                switch (code[pc][3]) {
                                    case 0:
                                        if (campaign.eventManager.scriptDef[code[pc][2]][1] == code[pc][4]) {
                                            pc = code[pc][5] - 1;
                                        }
                                        break;
                                    case 1:
                                        if (campaign.eventManager.scriptDef[code[pc][2]][1] > code[pc][4]) {
                                            pc = code[pc][5] - 1;
                                        }
                                        break;
                                    case 2:
                                        if (campaign.eventManager.scriptDef[code[pc][2]][1] < code[pc][4]) {
                                            pc = code[pc][5] - 1;
                                        }
                                        break;
                                    case 3:
                                        if (campaign.eventManager.scriptDef[code[pc][2]][1] != code[pc][4]) {
                                            pc = code[pc][5] - 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {    //플레그 확인
                                // Source 3 reads a global switch.
                                if (code[pc][1] == 3) {
                                    switch (code[pc][3]) {
                                        case 0:
                                            if (GameData.switches.values[code[pc][2]] == code[pc][4]) {
                                                pc = code[pc][5] - 1;
                                            }
                                            break;
                                        case 1:
                                            if (GameData.switches.values[code[pc][2]] > code[pc][4]) {
                                                pc = code[pc][5] - 1;
                                            }
                                            break;
                                        case 2:
                                            if (GameData.switches.values[code[pc][2]] < code[pc][4]) {
                                                pc = code[pc][5] - 1;
                                            }
                                            break;
                                        case 3:
                                            if (GameData.switches.values[code[pc][2]] != code[pc][4]) {
                                                pc = code[pc][5] - 1;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // Source 4 tests column 4 itself against zero, where test 1
                                    // means below zero and 2 above zero. With 9999 in column 4 it
                                    // tests actionCount: [24, 4, 0, 0, 9999, 40] goes to row 40
                                    // when actionCount is 0.
                                    if (code[pc][1] == 4) {
                                        switch (code[pc][3]) {
                                            case 0:
                                                if (code[pc][4] == 0) {
                                                    pc = code[pc][5] - 1;
                                                }
                                                break;
                                            case 1:
                                                if (code[pc][4] < 0) {
                                                    pc = code[pc][5] - 1;
                                                }
                                                break;
                                            case 2:
                                                if (code[pc][4] > 0) {
                                                    pc = code[pc][5] - 1;
                                                }
                                                break;
                                            case 3:
                                                if (code[pc][4] != 0) {
                                                    pc = code[pc][5] - 1;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        // Source 5 reads the player's extraStats[0].
                                        if (code[pc][1] == 5) {
                                            //이벤트 아이템 조건
                                            int typ = campaign.playerUnit.extraStats[0];
                                            switch (code[pc][3]) {
                                                case 0:
                                                    if (typ == code[pc][4]) {
                                                        pc = code[pc][5] - 1;
                                                    }
                                                    break;
                                                case 1:
                                                    if (typ > code[pc][4]) {
                                                        pc = code[pc][5] - 1;
                                                    }
                                                    break;
                                                case 2:
                                                    if (typ < code[pc][4]) {
                                                        pc = code[pc][5] - 1;
                                                    }
                                                    break;
                                                case 3:
                                                    if (typ != code[pc][4]) {
                                                        pc = code[pc][5] - 1;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // Source 6 reads column 13 of the unit-table row at
                                            // column 2.
                                            if (code[pc][1] == 6) {
                                                //유닛아이템 조건
                                                int typ = GameData.unitTable[code[pc][2]][13];
                                                switch (code[pc][3]) {
                                                    case 0:
                                                        if (typ == code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 1:
                                                        if (typ > code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 2:
                                                        if (typ < code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 3:
                                                        if (typ != code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (code[pc][1] == 8) {
                                                switch (code[pc][3]) {
                                                    case 0:
                                                        if (code[pc][4] == 0) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 1:
                                                        if (code[pc][4] < 0) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 2:
                                                        if (code[pc][4] > 0) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 3:
                                                        if (code[pc][4] != 0) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (code[pc][1] == 9) {
                                                //장비 종류 조건

                                                int equipLevel = campaign.getEquipValue(campaign.playerUnit, code[pc][2]);
                                                // Source 9 asks the campaign for the player's
                                                // equipment value of kind column 2; its test 3 skips
                                                // the jump on equality, which amounts to jumping
                                                // when not equal.
                                                switch (code[pc][3]) {
                                                    case 0:
                                                        if (equipLevel == code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 1:
                                                        if (equipLevel > code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 2:
                                                        if (equipLevel < code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 3:
                                                        if (equipLevel == code[pc][4]) {
                                                            break;
                                                        }
                                                        pc = code[pc][5] - 1;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (code[pc][1] == 10) {
                                                // Source 10 reads a byte item count, so only values
                                                // from -128 to 127 can compare equal.
                                                byte amount = GameData.itemCounts[code[pc][2]];
                                                switch (code[pc][3]) {
                                                    case 0:
                                                        if (amount == code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 1:
                                                        if (amount > code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 2:
                                                        if (amount < code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 3:
                                                        if (amount == code[pc][4]) {
                                                            break;
                                                        }
                                                        pc = code[pc][5] - 1;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            else if (code[pc][1] == 11) {
                                                //행낭 조건
                                                if (campaign.panelInventory.isFull()) pc = code[pc][5] - 1;
                                            }
                                            else if (code[pc][1] == 12) {
                                                //금 조건
                                                int amount = campaign.funds;
                                                // Source 12 compares campaign.funds; source 11 above
                                                // ignores the test and jumps whenever the panel
                                                // inventory is full.
                                                switch (code[pc][3]) {
                                                    case 0:
                                                        if (amount == code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 1:
                                                        if (amount > code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 2:
                                                        if (amount < code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 3:
                                                        if (amount == code[pc][4]) {
                                                            break;
                                                        }
                                                        pc = code[pc][5] - 1;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (code[pc][1] == 13) {
                                                //병력수 조건
                                                if (campaign.playerUnit.count >= campaign.playerUnit.capacity) {
                                                    // Source 13 ignores the test and jumps when the
                                                    // player's count has reached capacity, for example
                                                    // 100 of 100.
                                                    pc = code[pc][5] - 1;
                                                }
                                            } else if (code[pc][1] == 14) {
                                                //연호 조건
                                                int typ = GameClock.year;
                                                // Source 14 compares GameClock.year with column 4.
                                                switch (code[pc][3]) {
                                                    case 0:
                                                        if (typ == code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 1:
                                                        if (typ > code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 2:
                                                        if (typ < code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 3:
                                                        if (typ == code[pc][4]) {
                                                            break;
                                                        }
                                                        pc = code[pc][5] - 1;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (code[pc][1] == 15) {
                                                //적병 및 도시병력 조건
                                                switch (code[pc][3]) {
                                                    // Source 15 reads column 10 of a script row in the
                                                    // event manager's scriptDef, the value command 16
                                                    // writes with a positive column 5.
                                                    case 0:
                                                        if (campaign.eventManager.scriptDef[code[pc][2]][10] == code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 1:
                                                        if (campaign.eventManager.scriptDef[code[pc][2]][10] > code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 2:
                                                        if (campaign.eventManager.scriptDef[code[pc][2]][10] < code[pc][4]) {
                                                            pc = code[pc][5] - 1;
                                                        }
                                                        break;
                                                    case 3:
                                                        if (campaign.eventManager.scriptDef[code[pc][2]][10] == code[pc][4]) {
                                                            break;
                                                        }
                                                        pc = code[pc][5] - 1;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 25:     //객체 할당
                        // Sizes faces, cells and effects from columns 1, 2 and 3, dropping any
                        // earlier arrays; it must come before commands 26 and 28 use those slots.
                        allocObjects(code[pc][1], code[pc][2], code[pc][3]);
                        break;
                    case 26:     //임시 객체 할당
                        // A positive column 1 loads the face of unit column 2, by its attrs[4],
                        // into that slot; otherwise a positive column 3 loads tempValues[column 4]
                        // into slot column 3.
                        if (code[pc][1] > 0) {
                            loadFace(code[pc][1], campaign.units[code[pc][2]].attrs[4]);
                        } else {
                            if (code[pc][3] > 0) {
                                loadFace(code[pc][3], tempValues[code[pc][4]]);
                            }
                        }
                        break;
                    case 27:
                        reserved(code[pc][1], code[pc][2], code[pc][3]);
                        break;
                    case 28:     //장면 연출
                        if (code[pc][1] > 0) {
                            // Starts an effect in slot column 1, creating its animator from
                            // res/effect.png with 20 as the constructor's second argument; the
                            // slot must be below effects.length. Zero in column 3 or 4 centers it:
                            // on an 800 by 480 screen it goes to (400, 240). Column 2 is the
                            // frame.
                            if (code[pc][1] < effects.length) {
                                effectsActive = code[pc][1];
                                if (effects[effectsActive] == null) {
                                    effects[effectsActive] = new Animator(DialogRenderer.loadTexture("res/effect.png"), 20);
                                }
                                int x = code[pc][3] == 0 ? (DialogRenderer.screenWidth / 2) : code[pc][3];
                                int y = code[pc][4] == 0 ? (DialogRenderer.screenHeight / 2) : code[pc][4];
                                effects[effectsActive].setPosition(x, y);
                                effects[effectsActive].setFrame(code[pc][2]);
                            }
                        }
                        break;
                    case 29:
                        if (code[pc][4] > 0) {
                            // Sets attrs[13] of unit column 4 to 1; isAvailable refuses scripts
                            // that list a unit whose attrs[13] is 0.
                            campaign.units[code[pc][4]].attrs[13] = 1;
                        }
                        break;
                    case 30:     //장면전환
                        // A positive column 1 loads res/evt plus that number and the image
                        // extension as the background and shows it; a positive column 2 plays
                        // music 1.
                        if (code[pc][1] > 0) {
                            background.load("res/evt" +String.valueOf(code[pc][1]) + GameData.IMAGE_EXT);
                            bgFlag = 1;
                            drawBackground = 1;
                        }
                        if (code[pc][2] > 0) {
                            GameData.musicPlayer.play(1);
                        }
                        if (code[pc][6] > 0) {
                            // A positive column 6 hands that line to GameData.pendingText.
                            GameData.pendingText = texts[code[pc][6]];
                        }
                        break;
                    case 31:     //값 읽기
                    {
                        // Reads a value into registers[column 4] from unit column 1 and index
                        // column 3; column 2 chooses the source.
                        int unit = code[pc][1];
                        int index = code[pc][3];
                        int type = code[pc][4];
                        if (type < 1) {
                            break;
                        }
                        // Sources: 1 attrs, 2 flags, 5 skillLevels, 9 capacity of the unit; 7
                        // column 13 of unit-table row index; 10 a switch; 13 and 14 GameData rows
                        // at the unit's number; 16 campaign.funds.
                        switch (code[pc][2]) {
                            case 1:
                                registers[type] = campaign.units[unit].attrs[index];
                                break;
                            case 2:
                                registers[type] = campaign.units[unit].flags[index];
                                break;
                            case 5:
                                registers[type] = campaign.units[unit].skillLevels[index];
                                break;
                            case 7:
                                registers[type] = GameData.unitTable[index][13];
                                break;
                            case 9:
                                registers[type] = campaign.units[unit].capacity;
                                break;
                            case 10:
                                registers[type] = GameData.switches.values[index];
                                break;
                            case 13:
                                registers[type] = GameData.unitTable[unit][index];
                                break;
                            case 14:
                                registers[type] = GameData.unitExtras[unit][index];
                                break;
                            case 16:
                                registers[type] = campaign.funds;
                                break;
                            default: break;
                        }
                        break;
                    }
                    case 32:     //값 설정
                        // Stores the literal in column 1 into registers[column 2]; a slot below 1
                        // is skipped.
                        if (code[pc][2] < 1) {
                            break;
                        }
                        registers[code[pc][2]] = code[pc][1];
                        break;
                    case 33:     //값 계산
                        // registers[column 4] gets registers[column 1] combined with
                        // registers[column 3] by column 2: 1 add, 2 subtract, 3 multiply, 4
                        // integer divide, 5 remainder. Operations 4 and 5 need a nonzero divisor,
                        // or Java throws ArithmeticException. Example: registers 1 and 2 holding
                        // 17 and 5 with [33, 1, 5, 2, 6] store 2 in register 6.
                        int valueA = code[pc][1];
                        int valueB = code[pc][3];
                        int result = code[pc][4];
                        switch (code[pc][2]) {
                            case 1:
                                registers[result] = registers[valueA] + registers[valueB];
                                break;
                            case 2:
                                registers[result] = registers[valueA] - registers[valueB];
                                break;
                            case 3:
                                registers[result] = registers[valueA] * registers[valueB];
                                break;
                            case 4:
                                registers[result] = registers[valueA] / registers[valueB];
                                break;
                            case 5:
                                registers[result] = registers[valueA] % registers[valueB];
                                break;
                            default: break;
                        }
                        break;
                    case 34:     //조건
                        int left = code[pc][2];
                        int right;
                        // Compares registers[column 2] with the literal column 4 when column 1 is
                        // 1, or else with registers[column 4], and jumps to column 5 on the test
                        // in column 3. Example: [34, 1, 4, 1, 10, 30] goes to row 30 when register
                        // 4 exceeds 10.
                        if (code[pc][1] == 1) {
                            right = code[pc][4];
                        } else {
                            right = registers[code[pc][4]];
                        }
                        switch (code[pc][3]) {
                            case 0:
                                if (registers[left] == right) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 1:
                                if (registers[left] > right) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 2:
                                if (registers[left] < right) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            case 3:
                                if (registers[left] != right) {
                                    pc = code[pc][5] - 1;
                                }
                                break;
                            default: break;
                        }
                        break;
                    case 35:     //값 쓰기
                        int unitb = code[pc][1];
                        int indexb = code[pc][3];
                        // Column 5 names a register, and its value replaces column 5 in the row
                        // before use; the targets and operations then follow command 8, with kind
                        // 7 writing column 13 of unit-table row column 3.
                        code[pc][5] = registers[code[pc][5]];
                        switch (code[pc][2]) {
                            case 1:
                                switch (code[pc][4]) {
                                    case 0:
                                        campaign.units[unitb].attrs[indexb] = code[pc][5];
                                        break;
                                    case 1:
                                        campaign.units[unitb].attrs[indexb] += code[pc][5];
                                        break;
                                    case 2:
                                        campaign.units[unitb].attrs[indexb] -= code[pc][5];
                                        break;
                                    default: break;
                                }
                                break;
                            case 2:
                                switch (code[pc][4]) {
                                    case 0:
                                        campaign.units[unitb].flags[indexb] = code[pc][5];
                                        break;
                                    case 1:
                                        campaign.units[unitb].flags[indexb] += code[pc][5];
                                        break;
                                    case 2:
                                        campaign.units[unitb].flags[indexb] -= code[pc][5];
                                        break;
                                    default: break;
                                }
                                // After a flag write the campaign recalculates the unit's stats,
                                // so derived values follow the new flag.
                                campaign.recalcUnitStats(campaign.units[unitb]);
                                break;
                            case 5:
                                switch (code[pc][4]) {
                                    case 0:
                                        campaign.units[unitb].skillLevels[indexb] = (byte) code[pc][5];
                                        break;
                                    case 1:
                                        campaign.units[unitb].skillLevels[indexb] += (byte) code[pc][5];
                                        break;
                                    case 2:
                                        campaign.units[unitb].skillLevels[indexb] -= (byte) code[pc][5];
                                        break;
                                    default: break;
                                }
                                break;
                            case 7:
                                switch (code[pc][4]) {
                                    case 0:
                                        GameData.unitTable[indexb][13] = code[pc][5];
                                        break;
                                    case 1:
                                        GameData.unitTable[indexb][13] += code[pc][5];
                                        break;
                                    case 2:
                                        GameData.unitTable[indexb][13] -= code[pc][5];
                                        break;
                                    default: break;
                                }
                                break;
                            case 9:
                                switch (code[pc][4]) {
                                    case 0:
                                        campaign.units[unitb].capacity = code[pc][5];
                                        break;
                                    case 1:
                                        campaign.units[unitb].capacity += code[pc][5];
                                        break;
                                    case 2:
                                        campaign.units[unitb].capacity -= code[pc][5];
                                        break;
                                    default: break;
                                }
                                break;
                            case 10:
                                switch (code[pc][4]) {
                                    case 0:
                                        GameData.switches.values[indexb] = code[pc][5];
                                        break;
                                    case 1:
                                        GameData.switches.values[indexb] += code[pc][5];
                                        break;
                                    case 2:
                                        GameData.switches.values[indexb] -= code[pc][5];
                                        break;
                                    default: break;
                                }
                                break;
                            case 11:
                                switch (code[pc][4]) {
                                    case 0:
                                        GameData.itemStats[indexb][1] = code[pc][5];
                                        break;
                                    case 1:
                                        GameData.itemStats[indexb][1] += code[pc][5];
                                        break;
                                    case 2:
                                        GameData.itemStats[indexb][1] -= code[pc][5];
                                        break;
                                    default: break;
                                }
                                break;
                            case 12:
                                switch (code[pc][4]) {
                                    case 0:
                                        GameData.itemCounts[indexb] = (byte) code[pc][5];
                                        break;
                                    case 1:
                                        GameData.itemCounts[indexb] += (byte) code[pc][5];
                                        break;
                                    case 2:
                                        GameData.itemCounts[indexb] -= (byte) code[pc][5];
                                        break;
                                    default: break;
                                }
                                break;
                            case 13:
                                switch (code[pc][4]) {
                                    case 0:
                                        GameData.unitTable[unitb][indexb] = code[pc][5];
                                        break;
                                    case 1:
                                        GameData.unitTable[unitb][indexb] += code[pc][5];
                                        break;
                                    case 2:
                                        GameData.unitTable[unitb][indexb] -= code[pc][5];
                                        break;
                                    default: break;
                                }
                                break;
                            case 14:
                                switch (code[pc][4]) {
                                    case 0:
                                        GameData.unitExtras[unitb][indexb] = code[pc][5];
                                        break;
                                    case 1:
                                        GameData.unitExtras[unitb][indexb] += code[pc][5];
                                        break;
                                    case 2:
                                        GameData.unitExtras[unitb][indexb] -= code[pc][5];
                                        break;
                                    default: break;
                                }
                                break;
                            default: break;
                        }
                        break;
                    default:
                        break;
                }
                // Every command ends here; jumps stored target minus one and the choice command
                // left pc on its last option row for this step.
                pc++;
                // Without loop the frame ends after one row; with it the next row runs now and
                // loop is cleared so the chain goes on only while rows keep setting it.
                if (!loop) {
                    break;
                }
                loop = false;
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Starts a script only when scriptId is 1 or more, its status column is not positive and no
     * script is running; returns 1 on start and 0 otherwise, leaving a running script as it was.
     */
    public int start(Campaign campaign, int scriptId) {
        if (scriptId >= 1 && this.scriptDef[scriptId][1] <= 0 && this.scriptId <= 0) {
            // Loads the command rows and then the dialog lines for this id; pc 0 means the first
            // row runs on the next update.
            this.code = DataFile.readTable(this.scriptDir + String.valueOf(scriptId) + this.scriptExt);
            this.scriptId = scriptId;
            pc = 0;
            DialogRenderer.loadTextFile(this.scriptDir + String.valueOf(scriptId) + this.dialogExt);
            texts = DialogRenderer.splitLines(DialogRenderer.loadedText);
            defaultActor = 0;
            waitFrames = 0;
            blocking = 0;
            dialogMode = 0;
            textMode = 0;
            scrollMode = 0;
            pendingCount = 0;
            effectsActive = 0;
            choiceMode = 0;
            textIndex = 0;
            // The background flag comes from the script's column 8, so a script can open on a
            // black or image screen before any command.
            drawBackground = scriptDef[scriptId][8];    //화면 처리
            shakeX = shakeY = 0;
            bgFlag = 0;
            // Clears every option row so a menu from an earlier script leaves nothing behind.
            for (int i = 0; i < this.choices.length; i++) {
                choices[i][0] = 0;
                choices[i][1] = 0;
            }
            System.out.print("\n Script Run: "+scriptId+" ==============================\n");
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Reads all script definitions, marks no script as running and creates the empty background
     * sprite that command 30 and draw use.
     */
    public void loadDefs() {
        scriptDef = DataFile.readTable("/db/ScriptDef.dat");
        scriptId = 0;
        background = new Sprite();
    }

    /**
     * Records result as the running script's status, so a positive result stops it from starting
     * again and 2 satisfies prerequisites in isAvailable; then hides all display modes, empties
     * effect and actor slots, marks no script as running and sets GameData.nextState to 8.
     */
    public void finish(int result) {
        this.scriptDef[this.scriptId][1] = result;
        textMode = 0;
        dialogMode = 0;
        effectsActive = 0;
        choiceMode = 0;
        scrollMode = 0;
        clearObjects();
        scriptId = 0;
        GameData.nextState = 8;
    }

    /**
     * Draws in a fixed order: background, then the first of narration, dialog or choice menu, each
     * of which returns; scrolling text does not return, and effects are drawn only when no
     * narration, dialog or menu is showing.
     */
    public void draw(Canvas canvas) {
        if (scriptId < 1) {
            return;
        }
        // With no event image loaded, a switched-on background is a full-screen black texture.
        if (drawBackground == 1) {
            if(bgFlag == 1) {
                background.setSize(DialogRenderer.screenWidth, DialogRenderer.screenHeight);
                background.draw(DialogRenderer.batch, 0, 0);
            } else {
                   DialogRenderer.drawTextureAt(DialogRenderer.blackTexture,0, 0, DialogRenderer.screenWidth, DialogRenderer.screenHeight);
            }
        }
        // Narration is centered vertically: with a screen 480 high and text 120 high, y is (480 -
        // 120) / 2 = 180; the box starts at x 10 and is 30 pixels narrower than the screen.
        if (textMode > 0) {
            int w = DialogRenderer.screenWidth - 30;
            int h = DialogRenderer.measureTextHeight(texts[this.textIndex]);
            int y = (DialogRenderer.screenHeight - h) / 2;
            int align = speakerStyle == 1 ?  2 : 0;
            DialogRenderer.drawTextBox(texts[this.textIndex], 10, y, w, h, align, 1);
            return;
        }
        // Text rises two pixels per tick from the bottom edge and stops at 100: on a screen 480
        // high, tick 100 gives 280 and tick 200 would give 80, so 100 is used.
        if (scrollMode > 0) {
            int sx = DialogRenderer.screenWidth - 40;
            int sy = DialogRenderer.screenHeight - tick * 2;
            if (sy < 100) {
                sy = 100;
            }
            DialogRenderer.drawTextBox(texts[textIndex], 25, sy + 5, sx, DialogRenderer.screenHeight, 0, 1);
        }
        // The face waits until tick passes 5; alignMode 1 puts it at the left edge, any other
        // value at the right edge, with its bottom 120 pixels above the screen bottom.
        if (dialogMode > 0) {
            if (focusIndex > 0 && faces[focusIndex] != null && tick > 5) {
                int fw = faces[focusIndex].width;
                int fh = faces[focusIndex].height;
                if (alignMode == 1) {
                    faces[focusIndex].setPosition(0, DialogRenderer.screenHeight - fh - 120);
                    faces[focusIndex].draw(DialogRenderer.batch, 0, 0);
                }
                else {
                    faces[focusIndex].setPosition(DialogRenderer.screenWidth - fw,DialogRenderer.screenHeight - fh -120);
                    faces[focusIndex].draw(DialogRenderer.batch, 0, 0);
                }
            }
            DialogRenderer.drawTypewriterDialog(speaker, texts[this.textIndex], 120);
            return;
        }
        if (choiceMode > 0) {
            // Menu height grows with the option rows taken two per line: 2 options give ((2 + 1) /
            // 2 + 1) * 60 + 35 = 155 and 3 give 215; a mask covers that band at the screen bottom.
            int height = ((choices[0][1] + 1) / 2 + 1) * 60 + 35;
            DialogRenderer.drawMaskRect(0, DialogRenderer.screenHeight - height, DialogRenderer.screenWidth, height);
            int[][] data;
            // The grid and animator frame follow the same choice as updateChoice: 2 options use
            // 30, 3 use 31, 4 use 32 and others 33.
            if (choices[0][1] == 2) {
                data = canvas.grids[30].firstGrid;
                canvas.animators[1].setFrame(30);
            } else {
                if (choices[0][1] == 3) {
                    data = canvas.grids[31].firstGrid;
                    canvas.animators[1].setFrame(31);
                } else {
                    if (choices[0][1] == 4) {
                        data = canvas.grids[32].firstGrid;
                        canvas.animators[1].setFrame(32);
                    } else {
                        data = canvas.grids[33].firstGrid;
                        canvas.animators[1].setFrame(33);
                    }
                }
            }
            canvas.animators[1].setPosition(DialogRenderer.screenWidth / 2, DialogRenderer.screenHeight / 2);
            canvas.animators[1].advance();
            canvas.animators[1].draw(DialogRenderer.batch, 0, 0);
            // Option i is drawn at row i - 1 of the grid's data, nine pixels below that row's y.
            for (int i = 1; i <= choices[0][1]; i++) {
                DialogRenderer.drawScaledText(texts[choices[i][1]], data[i - 1][0], data[i - 1][1] + 9, 1, 1.0F);
            }
            // The prompt sits two pixels below the top of the menu band.
            DialogRenderer.drawScaledText(texts[textIndex], 20, (DialogRenderer.screenHeight - height) + 2, 1, 1.0F);
            return;
        }
        // Effects draw at the global GameData offsets; update, not draw, advances them.
        if (effectsActive > 0 && effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i] != null && effects[i].active) {
                    effects[i].draw(DialogRenderer.batch,GameData.offsetX, GameData.offsetY);
                }
            }
        }
    }

    /**
     * Returns 1 when a script may start and 0 otherwise. A positive status, an unfinished
     * prerequisite or a blocking unit refuses it first, and then condition kind column 4, with
     * operands in columns 5 and 6, decides.
     */
    public int isAvailable(Campaign campaign, int scriptId) {
        if (this.scriptDef[scriptId][1] > 0) {
            return 0;
        }
        // A prerequisite in column 7 must have reached status 2 or more.
        if (this.scriptDef[scriptId][7] > 0 && this.scriptDef[this.scriptDef[scriptId][7]][1] < 2) {
            return 0;
        }
        // Column 11 names a unit-table row; the script is refused when that row's column 2 equals
        // the current faction.
        if (this.scriptDef[scriptId][11] > 0) {
            if (GameData.unitTable[this.scriptDef[scriptId][11]][2] == campaign.game.currentFaction) {
                return 0;
            }
        }
        // Units in columns 12 to 16 refuse the script when their flags[2] is the current faction
        // or their attrs[13] is still 0, the value command 29 sets to 1.
        for (int i = 12; i < 17; i++) {
            if (this.scriptDef[scriptId][i] >= 1) {
                if (campaign.units[this.scriptDef[scriptId][i]].flags[2] == campaign.game.currentFaction || campaign.units[this.scriptDef[scriptId][i]].attrs[13] == 0) {
                    return 0;
                }
            }
        }
        // Kind 0 is always available; unlisted kinds and kinds 1, 5 and 8 fall to the end and
        // return 0.
        switch (this.scriptDef[scriptId][4]) {
            case 0:
                return 1;
            case 2:
                boolean trigger1;
                boolean trigger2;
                // Kind 2 needs each of the scripts in columns 5 and 6 to be unset (0 or less) or
                // at status exactly 2.
                if (this.scriptDef[scriptId][5] <= 0 || this.scriptDef[this.scriptDef[scriptId][5]][1] == 2) {
                    trigger1 = true;
                } else {
                    trigger1 = false;
                }
                if (this.scriptDef[scriptId][6] <= 0 || this.scriptDef[this.scriptDef[scriptId][6]][1] == 2) {
                    trigger2 = true;
                } else {
                    trigger2 = false;
                }
                if (trigger1 && trigger2) {
                    return 1;
                }
                break;
            case 3:
                // Kind 3 needs at least column 6 of market item column 5.
                if (campaign.panelInventory.countItem(this.scriptDef[scriptId][5]) >= this.scriptDef[scriptId][6]) {
                    return 1;
                }
                break;
            case 4:
                boolean place1;
                boolean place2;
                // Kind 4 needs each mission named in columns 5 and 6 to be active; a column of 0
                // or less counts as met.
                if (this.scriptDef[scriptId][5] > 0) {
                    place1 = campaign.missions.isActive(this.scriptDef[scriptId][5]);
                } else {
                    place1 = true;
                }
                if (this.scriptDef[scriptId][6] > 0) {
                    place2 = campaign.missions.isActive(this.scriptDef[scriptId][6]);
                } else {
                    place2 = true;
                }
                if (place1 && place2) {
                    return 1;
                }
                break;
            case 6:
                // Kind 6 needs the player's skill level at column 5 to reach column 6.
                if (campaign.playerUnit.skillLevels[this.scriptDef[scriptId][5]] >= this.scriptDef[scriptId][6]) {
                    return 1;
                }
                break;
            case 7:
                // Kind 7 needs the mission in column 5 not to be ready.
                if (!campaign.missions.isReady(this.scriptDef[scriptId][5])) {
                    return 1;
                }
                break;
            case 9:
                boolean base1;
                boolean base2;
                // Kind 9 needs each mission named in columns 5 and 6 not to be done; a column of 0
                // or less counts as met.
                if (this.scriptDef[scriptId][5] > 0) {
                    base1 = !campaign.missions.isDone(this.scriptDef[scriptId][5]);
                } else {
                    base1 = true;
                }
                if (this.scriptDef[scriptId][6] > 0) {
                    base2 = !campaign.missions.isDone(this.scriptDef[scriptId][6]);
                } else {
                    base2 = true;
                }
                if (base1 && base2) {
                    return 1;
                }
                break;
            case 10:
                boolean condition;
                // Kind 10 is met by column 5 of 0, by 1 on stage 20 or by 2 on stage 30.
                if (this.scriptDef[scriptId][5] == 0) {
                    condition = true;
                } else 
                    if (GameData.stageId == 20 && this.scriptDef[scriptId][5] == 1) {
                        condition = true;
                    }
                else {
                    condition = GameData.stageId == 30 && this.scriptDef[scriptId][5] == 2;
                }
                if (condition) {
                    return 1;
                }
                break;
            case 11:
                // Kind 11 needs the status of the script in column 5 to equal column 6 exactly.
                if (this.scriptDef[this.scriptDef[scriptId][5]][1] == this.scriptDef[scriptId][6]) {
                    return 1;
                }
                break;
            case 12:
                // Kind 12 refuses a unit below 1 and otherwise needs that unit's attrs[13] to
                // equal column 6.
                if (this.scriptDef[scriptId][5] < 1) {
                    return 0;
                }
                if (campaign.units[this.scriptDef[scriptId][5]].attrs[13] == this.scriptDef[scriptId][6]) {
                    return 1;
                }
                break;
            case 1:
            case 5:
            case 8:
            default:
                break;
        }
        return 0;
    }

    /**
     * True while a script is loaded and not finished; finish, command 15 and running past the last
     * row make it false.
     */
    public boolean isRunning() {
        return scriptId > 0;
    }

    /**
     * Returns the id from column 0 of the first row, in table order from row 1, whose status is
     * not positive, whose trigger kind is 3 with key monthKey and which isAvailable accepts; 0
     * when none.
     */
    public int findMonthScript(Campaign campaign, int monthKey) {
        for (int i = 1; i < scriptDef.length; i++) {
            if (scriptDef[i][1] > 0) {
                continue;
            } 
            if (scriptDef[i][2] == 3 && scriptDef[i][3] == monthKey) {
                int scriptId = scriptDef[i][0];
                if (this.isAvailable(campaign, scriptId) == 1) {
                    return scriptId;
                }
            }
        }
        return 0;
    }

    /**
     * Same search as findMonthScript, with trigger kind 5 and opponentId as the key.
     */
    public int findDuelScript(Campaign campaign, int opponentId) {

        for (int i = 1; i < scriptDef.length; i++) {
            if (scriptDef[i][1] > 0) {
                continue;
            } 
            if (scriptDef[i][2] == 5 && scriptDef[i][3] == opponentId) {
                int scriptId = scriptDef[i][0];
                if (isAvailable(campaign, scriptId) == 1) {
                    return scriptId;
                }
            }
        }
        return 0;
    }

    /**
     * Same search as findMonthScript, with trigger kind 6 and opponentId as the key.
     */
    public int findDefeatScript(Campaign campaign, int opponentId) {

        for (int i = 1; i < scriptDef.length; i++) {
            if (scriptDef[i][1] > 0) {
                continue;
            } 
            if (scriptDef[i][2] == 6 && scriptDef[i][3] == opponentId) {
                int scriptId = scriptDef[i][0];
                if (isAvailable(campaign, scriptId) == 1) {
                    return scriptId;
                }
            }
        }
        return 0;
    }
}
