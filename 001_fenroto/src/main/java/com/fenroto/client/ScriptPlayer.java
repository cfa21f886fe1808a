/*
 * Interprets compiled event scripts: loadScript reads a resource entry as a list of UTF strings
 * whose first character is an opcode, and step runs one of them per call while state is 1 by
 * passing it to execute. Most opcodes write straight into static fields of GameCanvas and Hub,
 * spawn or move actors in the shared sprites list, or open a screen. Many of them set state to 2,
 * so stepping stops until other code sets it back to 1. Script variables are named ints kept in
 * variableNames and variableValues, and argument parsing, conditions and assignments all read
 * them. Conditional opcodes skip forward by advancing lineIndex to a marker line, and step's own
 * increment then moves past that marker. Level setup, tile and actor collision tests, party
 * changes and unit levelling live here as well, because opcodes drive them.
 */
package com.fenroto.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import com.fenroto.data.TileMap;
import com.fenroto.engine.GraphicsUtil;
import com.fenroto.engine.Hub;
import com.fenroto.engine.ResourcePack;
import javax.microedition.lcdui.Image;

/**
 * Keeps all interpreter state in static fields, so every instance shares one script, one variable
 * table and one actor list; runCommands reaches execute through Hub.script.
 */
public class ScriptPlayer {

    /**
     * Lines of the loaded script in file order. The list is emptied before each load, when a
     * script runs out and when a battle opcode starts.
     */
    public static Vector scriptLines = new Vector();
    /**
     * Every actor on the current level. startLevel adds Hub.hero first, so the hero sits at index
     * 0; active actors are also listed in GameCanvas.units. The initial capacity is 30.
     */
    public static Vector sprites = new Vector(30);
    /**
     * Holds one of the STATE_ constants. step runs lines only in 1; 2 marks a command waiting on a
     * screen, menu or walk that other code must finish; 0 means no script is running.
     */
    public static int state;
    /**
     * Entry name of the last script given to loadScript with a non-blank name; startLevel copies
     * it to GameCanvas.playerCode.
     */
    public static String scriptName;

    public final static byte STATE_IDLE = 0;
    public final static byte STATE_RUNNING = 1;
    public final static byte STATE_WAITING = 2;

    /**
     * Position of the line being run. step advances it after execute returns, so a command that
     * sets it to n makes n + 1 the next line, and forward skips leave it on the marker line.
     */
    public static int lineIndex;
    /**
     * One past the position of the first caption (opcode 4) or restore (opcode 25) line, or the
     * line count when the script has neither. It is reset to 0 on each load and when a script
     * ends.
     */
    public static int markerIndex;


    /**
     * Names of the script variables, matched without regard to case; a name's index here is its
     * slot in variableValues. This class itself reads or writes money, level, R1, R2, olds and
     * oldpak.
     */
    public static String[] variableNames = {"s", "gs", "level", "money", "notime", "R1", "R2", "LR", "hight", "choice", "js", "mini", "bao1", "bao2", "tishi", "noalpha", "sc1", "sc2", "simen1", "simen2", "simen3", "simen4", "zongmen", "jg11", "jg12", "jg13", "jg21", "jg22", "jg23", "jg24", "jg31", "jg32", "jg33", "jg41", "jg42", "jg43", "lgj", "xr", "xc", "olds", "oldpak", "nh", "nz", "lz", "sw", "shanz", "sc3", "TurkDisguise", "YuwenLetter", "drug", "flesh", "fire1", "fire2", "fire3", "fire4", "fire5", "bird1", "bird2", "bird3", "bird4", "nb1", "nb2", "nb3", "fuse1", "fuse2", "fuse3", "fuse4", "fuse5", "fuse6", "fuse7", "fuse8", "fuse9", "fuse10", "fuse11", "fuse12", "fuse13", "fuse14", "fuse15", "fuse16", "fuse17", "fuse18", "fuse19", "fuse20", "fuse21", "skill0", "skill1", "skill2", "yebao1", "yebao2", "yebao3", "yebao4", "yebao5", "yebao6", "yebao7", "yebao8", "yebao9", "yebao10", "yebao11", "yebao12", "yebao13", "yebao14", "yebao15"};
    /**
     * Cached length used by the lookup loops below.
     */
    public static int variableCount = variableNames.length;
    /**
     * Values parallel to variableNames, all starting at 0.
     */
    public static int[] variableValues = new int[variableNames.length];

    /**
     * Walk orders built by opcode 43, one per named actor, each filled by setTrack.
     */
    public static Counters[] tracks;

    // 用来存储上一次执行到的label
    public static String lastLabel = "null";
    // 所有已经执行过的标签
    public static Vector visitedLabels = new Vector();


    /**
     * Runs at most one script line per call, and only in state 1. A line that follows a loading
     * command (opcode 24) is held, without advancing, until GameCanvas.introStep reaches 9;
     * restoreState resets introStep to 0. When lineIndex has passed the last line, the script is
     * cleared and state drops to 0.
     */
    public final void step() {
        if (state == STATE_RUNNING) {
            if (lineIndex < scriptLines.size()) {
                String line = (String) scriptLines.elementAt(lineIndex);
                // Stands in for the previous line on the first line; its first character is not
                // opcode 24, so the first line is never held.
                String previous = "nothing";
                if (lineIndex != 0)
                    previous = (String) scriptLines.elementAt(lineIndex - 1);

                // hold after a loading command until the intro step reaches 9
                if (previous.charAt(0) == 24 && GameCanvas.introStep < 9)
                {
                    return;
                }
                // execute may change lineIndex (jump, skip, end) or state, and the increment below
                // still runs afterwards.
                execute(line);
                lineIndex++;
            } else {
                // Reached on the call after the last line, so a script ends one step after its
                // final command.
                state = 0;
                scriptLines.removeAllElements();
                markerIndex = 0;
                System.gc();
            }
        }
    }

    /**
     * Loads entry str as the current script and sets state to 1, returning true. When rp lacks the
     * entry, GameCanvas.coPak is read instead. Each line is one DataInputStream UTF string, read
     * until the data ends. A null or blank name returns false, leaving state at 2 and the old
     * lines in place. lineIndex is reset to 0, which is why opcode 6 sets it to -1 afterwards.
     */
    public static boolean loadScript(ResourcePack rp, String str) {
        markerIndex = 0;
        if (!rp.contains(str))
            rp = GameCanvas.coPak;

        // State 2 during the read keeps step from running a half-loaded script.
        state = 2;
        if (str == null)
            return false;
        if (str.trim().length() <= 0)
            return false;
        scriptName = str;
        byte[] data = rp.getEntry(str);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        scriptLines.removeAllElements();
        lineIndex = 0;
        try {
            while (true) {
                // readUTF ends the loop by throwing EOFException once the data runs out.
                String line = dataInputStream.readUTF();
                scriptLines.addElement(line);
                // remember the position after the first caption or restore command
                if (line.charAt(0) == 4 || line.charAt(0) == 25)
                {
                    // scriptLines.size() right after the add is the line's position plus one; a
                    // first caption at position 3 gives markerIndex 4.
                    if (markerIndex == 0)
                        markerIndex = scriptLines.size();
                }
            }
        } catch (EOFException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no caption or restore line, the marker falls at the end of the script.
        if (markerIndex == 0)
            markerIndex = scriptLines.size();
        state = 1;
        return true;
    }

    /**
     * Runs one script line. Its first character is the opcode and the rest is comma-separated
     * arguments read through getArg, getIntArg and getBoolArg, counted from 1. Lines ending in ':'
     * are skipped, and opcodes with no case here, including the marker lines "1" and "Q" that
     * skips stop on, do nothing.
     */
    public final void execute(String str) {
        if (str.charAt(str.length() - 1) == ':')
            return;

        switch (str.charAt(0)) {
            // Opcode 0: place Hub.hero on the tile whose column and row are fields 1 and 2.
            case 0:
                layoutMap(getIntArg(str, 1), getIntArg(str, 2));
                break;
            // Opcode 1: speech. Field 1 names the speaker, and the options come in triples of
            // text, mode and a flag saying that another option follows. Example: field 4 "true"
            // and field 7 absent give two options, so the text comes from field 2 or 5 and the
            // mode from field 3 or 6.
            case 1: {
                int optionCount = 1;
                // Counts the options: each "true" at field 4, 7, 10 … adds one, and the first
                // field that is not "true" stops the count.
                for (; getBoolArg(str, 1 + optionCount * 3); optionCount++) ;

                int choice = 0;
                // The unsigned shift makes the random int non-negative before the modulo, so
                // choice lies in 0 .. optionCount - 1; optionCount is at least 1.
                if (optionCount != 0)
                    choice = (Hub.random.nextInt() >>> 1) % optionCount;

                showSpeech(getArg(str, 1), getArg(str, 2 + choice * 3), getIntArg(str, 3 + choice * 3));
                // Records the speaking actor's id, its kind and the chosen mode for the dialog
                // screen; the speaker has to be a sprite on the level.
                GameCanvas.selectedId = findActorIdByName(getArg(str, 1));
                GameCanvas.specialKind = getActor(GameCanvas.selectedId).kind;
                GameCanvas.chapterCount = getIntArg(str, 3 + choice * 3);
                break;
            }
            case 2:
                RevolutionMidlet.canvas.resetScreen(getIntArg(str, 1));
                break;
            // Opcode 3: start a level from the map entry in field 1, with the label in field 2.
            case 3:
                startLevel(getArg(str, 1), getArg(str, 2));
                break;
            // Opcode 4: timed caption with its duration in field 2. The two flags are written
            // after showCaption because showCaption itself sets fillBackground to false.
            case 4: {
                int duration = getIntArg(str, 2);
                showCaption(getArg(str, 1), duration, false);
                GameCanvas.fillBackground = getBoolArg(str, 3);
                GameCanvas.restartRequested = getBoolArg(str, 4);
                break;
            }
            // Opcode 6: jump to another script. The special target "olds" loads "/" + value of
            // olds + ".s" from the level pack.
            case 6: {
                GameCanvas.heroName = GameCanvas.pendingName;
                state = 0;
                String target = getArg(str, 1);
                if (target.equals("olds")) {
                    loadScript(GameCanvas.levelPak, "/" + getVariable("olds") + ".s");
                } else {
                    loadScript(GameCanvas.levelPak, target);
                }
                // loadScript set lineIndex to 0; -1 here lets the caller's increment, in step or
                // in runCommands, land on the new script's first line.
                ScriptPlayer.lineIndex = -1;
                break;
            }
            // Opcode 8: assignment written as "name=value" or "name=a op b", where a and b are
            // variables or integer literals. Example with money 30: "money=money+5" finds '+'
            // after '=', the left side reads 30, the right side "5" is no variable and parses to
            // 5, so money becomes 35.
            case 8: {
                String[] operators = {"+", "-", "*", "/", "%"};
                String expr = str.substring(1, str.length());
                // The target is the text before the first '=', trimmed.
                int target = indexOfVariable(splitArg(expr, 1, "=").trim());
                int eqIndex = expr.indexOf('=');
                int opIndex = 0;
                int op = -1;

                int n;
                // Takes the first operator in the order + - * / % that occurs anywhere in the
                // text, not the leftmost one.
                for (n = 0; n < operators.length; n++) {
                    opIndex = expr.indexOf(operators[n]);
                    if (opIndex >= 0) {
                        op = n;
                        break;
                    }
                }
                if (op >= 0) {
                    String leftText = expr.substring(eqIndex + 1, opIndex).trim();
                    String rightText = expr.substring(opIndex + 1, expr.length()).trim();

                    int left = 0;
                    int right = 0;
                    // getVariable returns 0 for an unknown name, so a 0 falls back to parsing the
                    // text as a number; a variable holding 0 also parses to 0.
                    left = getVariable(leftText);
                    if (left == 0)
                        left = parseIntSafe(leftText);
                    right = getVariable(rightText);
                    if (right == 0)
                        right = parseIntSafe(rightText);
                    int result = 0;
                    switch (op) {
                        case 0:
                            result = left + right;
                            break;
                        case 1:
                            result = left - right;
                            break;
                        case 2:
                            result = left * right;
                            break;
                        // Division or remainder by zero leaves result at 0.
                        case 3:
                            if (right != 0)
                                result = left / right;
                            break;
                        case 4:
                            if (right != 0)
                                result = left % right;
                            break;
                    }
                    setVariable(variableNames[target], result);
                } else {
                    // No operator: copy another variable's value, or the parsed literal.
                    String valueText = expr.substring(eqIndex + 1, expr.length()).trim();
                    n = indexOfVariable(valueText);
                    if (n >= 0) {
                        setVariable(variableNames[target], getVariable(valueText));
                    } else {
                        setVariable(variableNames[target], parseIntSafe(valueText));
                    }
                }
                break;
            }
            // Opcode 9: if the condition in field 1 is false, skip forward to the line "1" when
            // field 2 is 0, or to "1" followed by the label number otherwise, so label 3 stops at
            // "13". A true condition just goes on.
            case 9: {
                int label = getIntArg(str, 2);
                if (!evalCondition(getArg(str, 1))) {
                    // The scan starts on this opcode's own line and leaves lineIndex on the
                    // marker, or at the end when there is none; step's increment then moves past
                    // it. Opcodes 80, 89, 90 and 96 skip the same way to "Q".
                    for (int idx = ScriptPlayer.lineIndex; idx < scriptLines.size(); idx++) {
                        String line = (String) scriptLines.elementAt(idx);
                        if (label == 0 && line.compareTo(String.valueOf('1')) == 0)
                            break;
                        if (label > 0 && line.compareTo(String.valueOf('1') + label) == 0)
                            break;
                        ScriptPlayer.lineIndex++;
                    }
                }
                break;
            }
            // Opcode 11: end the script. lineIndex at the size ends runCommands' loop, and state 0
            // stops step.
            case 11:
                state = 0;
                ScriptPlayer.lineIndex = scriptLines.size();
                break;
            // Opcode 12: spawn an actor from fields 1–9: kind, direction letter, tile column and
            // row, active, ready, speech script and pixel offsets.
            case 12: {
                int kind = getIntArg(str, 1);
                int direction = directionCode(getArg(str, 2).toLowerCase());
                int col = getIntArg(str, 3);
                int row = getIntArg(str, 4);
                boolean active = getBoolArg(str, 5);
                boolean ready = getBoolArg(str, 6);
                String speech = getArg(str, 7);
                int n = 0;
                int m = 0;

                spawnActor(kind, direction, col, row, active, ready, speech, getIntArg(str, 8), getIntArg(str, 9), false);
                break;
            }
            case 13:
                startShake(getIntArg(str, 1), getIntArg(str, 2), getIntArg(str, 3));
                break;
            // Opcode 14: turn Hub.hero and copy its new facing into the state column of every
            // trail entry.
            case 14:
                Hub.hero.setDirection(directionCode(getArg(str, 1).toLowerCase()));
                Hub.trail[0][2] = Hub.hero.state;

                for (int j = Hub.trail.length - 1; j > 0; j--)
                    Hub.trail[j][2] = Hub.trail[0][2];
                break;
            case 15:
                Hub.map.setTile(getIntArg(str, 1), getIntArg(str, 2), getIntArg(str, 3), getIntArg(str, 4), getIntArg(str, 5));
                break;
            // Opcode 16: add field 1 to the party gold (a negative amount takes it away) and
            // mirror the total into the money variable.
            case 16: {
                int amount = getIntArg(str, 1);
                GameCanvas.partyGold = amount + GameCanvas.partyGold;
                setVariable("money", GameCanvas.partyGold);
                break;
            }
            case 17: {
                String name = getArg(str, 1);
                byte direction = (byte) directionCode(getArg(str, 2).toLowerCase());
                getActor(findActorIdByName(name)).state = direction;
                break;
            }
            // Opcode 20: battle with one index stored in colorIndexes[0], escape disabled.
            // enterBattleScreen ends the script, yet loadConfig can still read this line from
            // field 2 on, because str is a local copy.
            case 20:
                GameCanvas.canEscape = false;
                GameCanvas.battleStarted = true;

                enterBattleScreen(getIntArg(str, 1));

                RevolutionMidlet.canvas.loadConfig(str, 2);
                break;
            // Opcode 23: show or hide the actor named in field 1.
            case 23: {
                int id = findActorIdByName(getArg(str, 1));
                boolean hidden = getBoolArg(str, 2);
                getActor(id).hidden = hidden;
                break;
            }
            case 24:
                enterLoading(getArg(str, 1));
                break;
            // Opcode 25: restore the saved position and leave the loading screen.
            case 25:
                restoreState();
                break;
            // Opcode 27: choice menu with the prompt in field 1 and two to five option texts in
            // fields 2–6. The first two always count, and each of fields 4–6 counts when present
            // and not empty; texts in 4 and 6 with an empty 5 give 4 items.
            case 27:
                GameCanvas.menuItemCount = 2;
                GameCanvas.choiceText = getArg(str, 1);
                GameCanvas.menuTexts[0] = getArg(str, 2);
                GameCanvas.menuTexts[1] = getArg(str, 3);
                GameCanvas.menuTexts[2] = getArg(str, 4);

                if (GameCanvas.menuTexts[2] != null && !GameCanvas.menuTexts[2].equals(""))
                    GameCanvas.menuItemCount++;

                GameCanvas.menuTexts[3] = getArg(str, 5);
                if (GameCanvas.menuTexts[3] != null && !GameCanvas.menuTexts[3].equals(""))
                    GameCanvas.menuItemCount++;

                GameCanvas.menuTexts[4] = getArg(str, 6);
                if (GameCanvas.menuTexts[4] != null && !GameCanvas.menuTexts[4].equals(""))
                    GameCanvas.menuItemCount++;

                RevolutionMidlet.canvas.showOptionsMenu();
                break;
            case 28:
                Hub.map.setBlocked(getIntArg(str, 1), getIntArg(str, 2), getBoolArg(str, 3));
                break;
            // Opcode 29: switch to the pack named in field 1, or to "/" + value of oldpak + ".pak"
            // for the name "oldpak", with the loading screen set first.
            case 29: {
                GameCanvas.screenState = 16; // loading screen

                String mapName = getArg(str, 1);
                if (mapName.equals("oldpak")) {
                    loadMap("/" + getVariable("oldpak") + ".pak");
                } else
                    loadMap(mapName);
                break;
            }
            case 30:
                learnSkill((byte) getIntArg(str, 1), (byte) getIntArg(str, 2), getBoolArg(str, 3));
                break;
            case 31:
                gainItem((byte) getIntArg(str, 1), getBoolArg(str, 2));
                break;
            // Opcode 34: field 1 gives the count n and fields 2 .. n + 1 the values, then the shop
            // menu opens.
            case 34:
                GameCanvas.cachedSizes = new int[getIntArg(str, 1)];
                for (int i = 0; i < GameCanvas.cachedSizes.length; i++)
                    GameCanvas.cachedSizes[i] = getIntArg(str, 2 + i);
                RevolutionMidlet.canvas.openShopModeMenu();
                break;
            // Opcode 36: background music. An empty or missing name stops and releases the player;
            // a name that differs from GameCanvas.currentMusic replaces the player and starts it;
            // the same name leaves playback alone.
            case 36: {
                String name = getArg(str, 1);
                if (name == null || name.equals("")) {
                    if (Hub.music != null) {
                        Hub.music.close();
                        Hub.music = null;
                        System.gc();
                    }
                    return;
                }
                if (!name.equals(GameCanvas.currentMusic)) {
                    GameCanvas.currentMusic = name;
                    if (Hub.music != null) {
                        Hub.music.close();
                        Hub.music = null;
                        System.gc();
                    }
                    if (Hub.music == null)
                        Hub.music = new MidiPlayer(name, -1);

                    if (Hub.music != null)
                        Hub.music.play();


                }
                break;
            }
            // Opcode 37: for each party member, set both experience counters to expBase plus that
            // kind's levelCost, then level it up unless it is already at level 50. levelCost is
            // read before levelUp raises the level.
            case 37: {
                int idx = 0;
                for (idx = 0; idx < GameCanvas.units.size(); idx++) {
                    int kind = ((Actor) GameCanvas.units.elementAt(idx)).kind;
                    GameCanvas.expBase[kind] = GameCanvas.expTotal[kind] = GameCanvas.expBase[kind] + GameCanvas.levelCost(kind);
                    if (GameCanvas.unitLevels[kind] < 50)
                        levelUp(kind);
                }
                break;
            }
            // Opcode 38: refill HP and MP of units 0, 1 and 2.
            case 38:
                for (int i = 0; i < 3; i++) {
                    GameCanvas.currentHp[i] = GameCanvas.unitMaxHp[i];
                    GameCanvas.unitMp[i] = GameCanvas.unitMaxMp[i];
                }
                break;
            // Opcode 39: a blank caption used as a pause; the duration defaults to 1000 when field
            // 1 is missing or not positive.
            case 39: {
                int duration = getIntArg(str, 1);
                if (duration <= 0)
                    duration = 1000;
                showCaption("", duration, false);
                break;
            }
            case 40:
                removeActor(findActorIdByName(getArg(str, 1)));
                break;
            // Opcode 43: scripted walks in groups of five fields per actor: name, direction,
            // tiles, keep-facing flag, and at field 5n + 5 a flag saying another group follows.
            // "true" at field 5 but not at field 10 gives two tracks.
            case 43: {
                int count = 0;
                // count starts at 1 and grows while the flag at field 5, 10, 15 … reads true.
                do {
                    count = count + 1;
                } while (getBoolArg(str, 5 * count));


                tracks = new Counters[count];

                for (int n = 0; n < tracks.length; n++) {
                    tracks[n] = new Counters();
                    // Each track stores both the actor's id and its kind, read when the track is
                    // built.
                    tracks[n].actorId = findActorIdByName(getArg(str, 5 * n + 1));
                    tracks[n].actorKind = getActor(tracks[n].actorId).kind;
                    setTrack(n, directionCode(getArg(str, 5 * n + 2).toLowerCase()), getIntArg(str, 5 * n + 3), getBoolArg(str, 5 * n + 4));
                }
                break;
            }
            // Opcode 44: each party member loses a tenth of its max HP, rounded down, but never
            // drops below 1; max 95 with HP 5 gives 5 - 9 = -4, raised to 1.
            case 44: {
                int idx = 0;
                for (idx = 0; idx < GameCanvas.units.size(); idx++) {
                    int kind = ((Actor) GameCanvas.units.elementAt(idx)).kind;
                    GameCanvas.currentHp[kind] -= GameCanvas.unitMaxHp[kind] / 10;
                    if (GameCanvas.currentHp[kind] < 1)
                        GameCanvas.currentHp[kind] = 1;

                }
                break;
            }
            // Opcode 47: stop and release the music. currentMusic keeps the old name, so a later
            // opcode 36 with that same name leaves the music stopped.
            case 47:
                if (Hub.music != null) {
                    Hub.music.close();
                    Hub.music = null;
                    System.gc();
                }
                break;
            // Opcode 52: add (true) or remove (false) the party member whose kind is field 1.
            case 52:
                setSlotOccupied(getIntArg(str, 1), getBoolArg(str, 2));
                break;
            // Opcode 53: field 1 gives the count, and the cursor y values follow from field 2.
            case 53: {
                int count = getIntArg(str, 1);
                GameCanvas.cursorYs = new int[count];
                for (int i = 0; i < count; i++)
                    GameCanvas.cursorYs[i] = getIntArg(str, i + 2);

                break;
            }
            // Opcode 54: autoPlay and skipAllowed both follow the flag in field 1; the two limits
            // are stored in either case.
            case 54: {
                boolean enabled = getBoolArg(str, 1);
                GameCanvas.idleLimit = getIntArg(str, 2);
                GameCanvas.randomRange = getIntArg(str, 3);
                if (enabled) {
                    GameCanvas.autoPlay = true;
                    GameCanvas.skipAllowed = true;
                } else {
                    GameCanvas.autoPlay = false;
                    GameCanvas.skipAllowed = false;
                }
                break;
            }
            // Opcode 62: lock the canvas, with a timeout in ticks.
            case 62:
                RevolutionMidlet.canvas.locked = getBoolArg(str, 1);
                RevolutionMidlet.canvas.timeoutTicks = getIntArg(str, 2);
                break;
            case 64:
                GameCanvas.bonusMode = getIntArg(str, 1);
                GameCanvas.effectParamA = getIntArg(str, 2);
                GameCanvas.effectParamB = getIntArg(str, 3);
                GameCanvas.effectParamC = getIntArg(str, 4);
                GameCanvas.bonusActive = getBoolArg(str, 5);
                break;
            // Opcode 65: set or clear the game-over flag.
            case 65:
                setGameOver(getBoolArg(str, 1));
                break;
            // Opcode 66: store field 1 in the first entry of GameCanvas.flags.
            case 66: {
                int value = getIntArg(str, 1);
                GameCanvas.flags[0] = value;
                break;
            }
            // Opcode 68: set facing, wander period and looping for one sprite. The index counts
            // from the last party slot: with 3 party members, offset 1 addresses sprites[3].
            case 68: {
                int offset = getIntArg(str, 1);
                int idx = GameCanvas.units.size() - 1 + offset;
                ((Actor) sprites.elementAt(idx)).state = (byte) directionCode(getArg(str, 2).toLowerCase());
                ((Actor) sprites.elementAt(idx)).period = getIntArg(str, 3);
                ((Actor) sprites.elementAt(idx)).looping = getBoolArg(str, 4);
                break;
            }
            // Opcode 69: switch wander on (period 1) or off (period 0) for a range of sprites,
            // both ends included, with the same offsets as opcode 68; 2 party members and offsets
            // 1 and 3 cover sprites[2] to sprites[4].
            case 69: {
                int fi = getIntArg(str, 1);
                int bi = getIntArg(str, 2);
                boolean flo = getBoolArg(str, 3);
                int p1 = GameCanvas.units.size() - 1 + fi;
                int p2 = GameCanvas.units.size() - 1 + bi;
                for (int p = p1; p <= p2; p++)
                    ((Actor) sprites.elementAt(p)).period = flo ? 1 : 0;
                break;
            }
            // Opcode 77: show an image slot, or clear all slots when field 1 is false.
            case 77:
                setImageSlot(getBoolArg(str, 1), getArg(str, 2), getIntArg(str, 3), getIntArg(str, 4), getIntArg(str, 5), getIntArg(str, 6), getBoolArg(str, 7));
                break;
            // Opcode 79: record a label. All text after the opcode becomes lastLabel, and
            // visitedLabels keeps each label once, in order of first visit.
            case 79:
                lastLabel = str.substring(1);
                if (!visitedLabels.contains(lastLabel)) {
                    visitedLabels.addElement(lastLabel);
                }
                break;
            // Opcode 80: run the following block only when lastLabel equals one of the listed
            // labels; otherwise skip to the line "Q". A line with no arguments does nothing.
            case 80: {
                if (getArg(str.substring(1), 1) == null) {
                    return;
                }
                boolean matched = false;
                // countArgs gives commas plus one, so "a,b" yields 2 labels to compare.
                int args = countArgs(str.substring(1));

                for (int j = 0; j < args; j++) {
                    if (lastLabel.equals(getArg(str, j + 1))) {
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    for (int idx = ScriptPlayer.lineIndex; idx < scriptLines.size(); idx++) {
                        String line = (String) scriptLines.elementAt(idx);
                        if (line.compareTo(String.valueOf('Q')) == 0) {
                            break;
                        }
                        ScriptPlayer.lineIndex++;
                    }
                }
                break;
            }
            // Opcode 82: battle with two indexes and a third of -1; loadConfig reads this line
            // from field 3 on.
            case 82:
                GameCanvas.canEscape = false;
                GameCanvas.battleStarted = true;

                startBattleWithUnits(new int[]{getIntArg(str, 1), getIntArg(str, 2), -1});

                RevolutionMidlet.canvas.loadConfig(str, 3);
                break;
            // Opcode 83: as 82 but with three indexes, and the config starts at field 4.
            case 83:
                GameCanvas.canEscape = false;
                GameCanvas.battleStarted = true;

                startBattleWithUnits(new int[]{getIntArg(str, 1), getIntArg(str, 2), getIntArg(str, 3)});

                RevolutionMidlet.canvas.loadConfig(str, 4);
                break;
            // Opcode 84: add fields 1–3 to the three stats of the first enemy.
            case 84:
                GameCanvas.enemies[0].statA += getIntArg(str, 1);
                GameCanvas.enemies[0].statB += getIntArg(str, 2);
                GameCanvas.enemies[0].statC += getIntArg(str, 3);
                break;
            // Opcode 85: battle with three indexes; the remaining settings come from fields 4–10
            // of this line instead of from loadConfig.
            case 85:
                GameCanvas.canEscape = false;
                GameCanvas.battleStarted = true;

                startBattleWithUnits(new int[]{getIntArg(str, 1), getIntArg(str, 2), getIntArg(str, 3)});

                GameCanvas.lastSelected = getIntArg(str, 4);
                GameCanvas.mapKey = getArg(str, 5);
                GameCanvas.defeatMessage = getArg(str, 6);
                GameCanvas.bgmName = getArg(str, 7);
                GameCanvas.extraEnemyCount = getIntArg(str, 8);
                GameCanvas.roundCount = getIntArg(str, 9);
                GameCanvas.hoverIndex = getIntArg(str, 10);

                break;
            // Opcode 86: move the skill fill index of unit field 1 back one, so the next
            // learnSkill writes over that slot.
            case 86: {
                byte unitIndex = (byte) getIntArg(str, 1);
                decrementCount(unitIndex);
                break;
            }
            // Opcode 87: message box; the script waits in state 2.
            case 87:
                showMessageBox(getArg(str, 1));
                break;
            case 88:
                setPaused(getBoolArg(str, 1));
                break;
            // Opcode 89: run the block only when the label in field 1 was recorded earlier but is
            // not the last entry added to visitedLabels; otherwise skip to "Q". With visited [a,
            // b], label a runs, while b and an unvisited c both skip.
            case 89: {
                if (getArg(str, 1) == null) {
                    return;
                }
                //标签是否重复
                boolean re = false;
                re = visitedLabels.contains(getArg(str, 1));
                if (re && ((String) visitedLabels.lastElement()).equals(getArg(str, 1))) {
                    re = false;
                }

                if (re == false) {
                    for (int idx = ScriptPlayer.lineIndex; idx < scriptLines.size(); idx++) {
                        String line = (String) scriptLines.elementAt(idx);
                        if (line.compareTo(String.valueOf('Q')) == 0) {
                            break;
                        }
                        ScriptPlayer.lineIndex++;
                    }
                }
                break;
            }
            // Opcode 90: run the block only while the label in field 1 has never been recorded;
            // once it has, skip to "Q".
            case 90: {
                if (getArg(str, 1) == null) {
                    return;
                }
                boolean re = false;
                re = visitedLabels.contains(getArg(str, 1));
                if (re) {
                    for (int idx = ScriptPlayer.lineIndex; idx < scriptLines.size(); idx++) {
                        String line = (String) scriptLines.elementAt(idx);
                        if (line.compareTo(String.valueOf('Q')) == 0) {
                            break;
                        }
                        ScriptPlayer.lineIndex++;
                    }
                }
                break;
            }
            case 91:
                GameCanvas.battleStage = getIntArg(str, 1);
                break;
            // Opcode 92: craft. Field 1 names the variable that receives 1 on success or 0 on
            // failure, field 2 the item produced, field 3 the ingredient count n, and fields 4 ..
            // n + 3 the ingredient indexes.
            case 92:
                useItem(getArg(str, 1), getIntArg(str, 2), getIntArg(str, 3), str);
                break;
            case 93:
                consumeItem(getIntArg(str, 1));
                break;
            // Opcode 94: level unit field 1 up field 2 times.
            case 94:
                upgradeUnit(getIntArg(str, 1), getIntArg(str, 2));
                break;
            case 95:
                initUnit(getIntArg(str, 1));
                break;
            // Opcode 96: the reverse of 80; skip to "Q" when lastLabel matches a listed label, and
            // go on otherwise.
            case 96: {
                boolean matched = false;
                int args = countArgs(str);
                for (int i = 0; i < args; i++) {
                    if (lastLabel.equals(getArg(str, i + 1))) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    for (int idx = ScriptPlayer.lineIndex; idx < scriptLines.size(); idx++) {
                        String line = (String) scriptLines.elementAt(idx);
                        if (line.compareTo(String.valueOf('Q')) == 0) {
                            break;
                        }
                        ScriptPlayer.lineIndex++;
                    }
                }
                break;
            }
            // Opcode 97: switch auto-save on or off.
            case 97:
                setAutoPlay(getBoolArg(str, 1));
                break;
        }
    }

    /**
     * Puts Hub.hero at tile (i, j) in pixels and resets both scroll offsets and the whole trail to
     * that spot. The map is then marked for redraw.
     */
    public void layoutMap(int i, int j) {
        // Pixel position of the top-left corner of tile (i, j); tile (3, 5) on 16x16 tiles is (48,
        // 80).
        int k = i * Hub.map.tileWidth;
        int l = j * Hub.map.tileHeight;
        // The first 16 trail entries take that spot and the hero's current facing.
        for (int n = 0; n < 16; n++) {
            Hub.trail[n][0] = k;
            Hub.trail[n][1] = l;
            Hub.trail[n][2] = Hub.hero.state;
        }
        Hub.hero.x = k;
        Hub.hero.y = l;
        // Scrolling resets to the map's top-left corner.
        Hub.cameraY = 0;
        Hub.cameraX = 0;
        Hub.hero.resetState();
        for (int px = Hub.hero.x; px < i * Hub.map.tileWidth; px += Hub.hero.step) {
            moveHero(2);
            shiftTrail();
        }
        for (int py = Hub.hero.y; py < j * Hub.map.tileHeight; py += Hub.hero.step) {
            moveHero(1);
            shiftTrail();
        }

        // After placement every trail entry, across the array's full length, equals the hero's
        // final position and facing.
        Hub.trail[0][0] = Hub.hero.x;
        Hub.trail[0][1] = Hub.hero.y;
        Hub.trail[0][2] = Hub.hero.state;
        for (int m = Hub.trail.length - 1; m > 0; m--) {
            Hub.trail[m][0] = Hub.trail[0][0];
            Hub.trail[m][1] = Hub.trail[0][1];
            Hub.trail[m][2] = Hub.trail[0][2];
        }
        // Asks for a full map redraw.
        Hub.map.dirty = true;
    }

    /**
     * When Hub.hero is past the centre toward i and clampScroll can still scroll, Hub.hero.move is
     * used. Otherwise it moves clamped to the 240x320 screen.
     */
    public void moveHero(int i) {
        // clampScroll changes the camera, so it runs only after isInView agrees; the && order
        // keeps the camera untouched while the hero is still short of the centre.
        if (isInView(i)) {
            if (clampScroll(i, Hub.hero.step))
                Hub.hero.move(i);
            else
                Hub.hero.moveClamped(i, 0, 0, 240, 320);
        } else
            Hub.hero.moveClamped(i, 0, 0, 240, 320);
    }

    /**
     * Hub.trail is a position history. Slot 0 holds the current x, y and state; each call shifts
     * every entry one slot back and drops the oldest.
     */
    public static void shiftTrail() {
        for (int i = Hub.trail.length - 1; i > 0; i--) {
            Hub.trail[i][0] = Hub.trail[i - 1][0];
            Hub.trail[i][1] = Hub.trail[i - 1][1];
            Hub.trail[i][2] = Hub.trail[i - 1][2];
        }
        // Slot 0 takes the hero's position after the move, so slot n holds where the hero was n
        // calls ago.
        Hub.trail[0][0] = Hub.hero.x;
        Hub.trail[0][1] = Hub.hero.y;
        Hub.trail[0][2] = Hub.hero.state;
    }

    /**
     * Hub.cameraX and cameraY are the horizontal and vertical scroll offsets, kept within 240 -
     * mapWidth .. 0 and 320 - mapHeight .. 0. A step of j is taken when it stays in range;
     * otherwise the offset snaps to the edge. Returns false at the edge or when the map fits the
     * screen. Example: mapWidth 480, cameraX -230, j 16 toward 2. Since -246 is past -240, it
     * snaps to -240 and returns true.
     */
    public boolean clampScroll(int i, int j) {
        switch (i) {
            // Left (-2) and up (-1) move the offset toward 0, right (2) and down (1) toward the
            // negative limit; any other direction returns true without scrolling.
            case -2:
                if (Hub.cameraX + j <= 0) {
                    Hub.cameraX += j;
                    return true;
                }
                // Snaps to 0 when a full step would overshoot, but only on a map wider than the
                // screen that is not already at the left edge.
                if (Hub.map.mapWidth > 240 && Hub.cameraX != 0) {
                    Hub.cameraX += -Hub.cameraX;
                    return true;
                } else
                    return false;
            case 2:
                if (Hub.cameraX - j > 240 - Hub.map.mapWidth) {
                    Hub.cameraX -= j;
                    return true;
                }
                if (Hub.map.mapWidth > 240 && 240 - Hub.cameraX != Hub.map.mapWidth) {
                    Hub.cameraX -= Hub.map.mapWidth - 240 + Hub.cameraX;
                    return true;
                } else
                    return false;
            case -1:
                if (Hub.cameraY + j <= 0) {
                    Hub.cameraY += j;
                    return true;
                }
                if (Hub.map.mapHeight > 320 && Hub.cameraY != 0) {
                    Hub.cameraY += -Hub.cameraY;
                    return true;
                } else
                    return false;
            case 1:
                if (Hub.cameraY - j > 320 - Hub.map.mapHeight) {
                    Hub.cameraY -= j;
                    return true;
                }
                // The same rule vertically with the 320 screen height: mapHeight 400, cameraY -70
                // and j 16 would give -86, past -80, so it snaps to -80.
                if (Hub.map.mapHeight > 320 && 320 - Hub.cameraY != Hub.map.mapHeight) {
                    Hub.cameraY -= Hub.map.mapHeight - 320 + Hub.cameraY;
                    return true;
                } else
                    return false;
        }
        return true;
    }

    /**
     * Compares Hub.hero's frame centre on screen with the screen centre (120, 160). Returns true
     * when it is at or past the centre toward i. Unknown codes return true.
     */
    public boolean isInView(int i) {
        // Adding half the frame to travelX and travelY gives the hero's centre; travelX 100 with
        // frameWidth 32 gives 116, left of 120, so direction 2 returns false.
        int j = Hub.hero.travelX + Hub.hero.frameWidth / 2;
        int k = Hub.hero.travelY + Hub.hero.frameHeight / 2;
        int l = 120;
        int m = 160;
        if (i == 2) {
            if (j < l)
                return false;
            else
                return true;
        }
        if (i == -2) {
            if (j > l)
                return false;
            else
                return true;
        }
        if (i == 1) {
            if (k < m)
                return false;
            else
                return true;
        }
        if (i == -1) {
            if (k > m)
                return false;
            else
                return true;
        } else {
            return true;
        }
    }

    /**
     * Opens the dialog screen for the speaker's text and makes the script wait in state 2. The
     * speaker has to be a sprite on the level. A portrait loads only when none is cached: kind 0
     * gets say0, kind 1 say1, kind 2 say2, an inactive kind 34 or 49 also say2, and other kinds
     * get none.
     */
    public void showSpeech(String speaker, String text, int mode) {
        // Stops walking and rewinds the paging, so the text starts at its first page and
        // character.
        Hub.walking = false;
        GameCanvas.pageIndex = 0;
        GameCanvas.pageDirection = 0;
        GameCanvas.charIndex = 0;
        GameCanvas.pageToggle = false;
        GameCanvas.titleText = speaker;
        int id = 0;
        Actor actor = null;
        id = findActorIdByName(speaker);
        actor = getActor(id);
        if (GameCanvas.portraitImage == null)
            if (actor.active && actor.kind == 0 || !actor.active && actor.kind == 0)
                GameCanvas.portraitImage = GraphicsUtil.loadImage("/say0.png");
            else if (actor.active && actor.kind == 1 || !actor.active && actor.kind == 1)
                GameCanvas.portraitImage = GraphicsUtil.loadImage("/say1.png");
            else if (actor.active && actor.kind == 2 || !actor.active && (actor.kind == 2 || actor.kind == 34 || actor.kind == 49))
                GameCanvas.portraitImage = GraphicsUtil.loadImage("/say2.png");

        // 台词显示区域的宽度
        GameCanvas.pages = GraphicsUtil.wrapLines(text, 190);
        // A non-negative mode opens screen 8; a negative one opens screen 9 and clears
        // introPending.
        if (mode >= 0)
            GameCanvas.screenState = 8; // dialog screen
        else {
            GameCanvas.introPending = false;
            GameCanvas.screenState = 9;
        }
        state = 2;

    }

    /**
     * Shows str as a centred grid menu that takes no keys, with the timing fields reset. nextState
     * keeps the screen that was active, and the script waits in state 2. A duration of 0 or less
     * sets hasMoreBelow on the menu.
     */
    public void showCaption(String str, int duration, boolean flag) {
        GameCanvas.nextState = GameCanvas.screenState;
        GameCanvas.captionDuration = duration;
        GameCanvas.captionElapsed = 0;
        GameCanvas.fillBackground = flag;
        GameCanvas.dialogLines = GraphicsUtil.wrapLines(str, 180);
        // The start y centres the block at 17 pixels a line: 3 lines start at (320 - 51) / 2 =
        // 134, and centerVertically and centerHorizontally adjust it after.
        GameCanvas.captionMenu = new GridMenu(null, GameCanvas.dialogLines, 8, (320 - GameCanvas.dialogLines.length * 17) / 2, GameCanvas.dialogLines.length, 1, GameCanvas.contentWidth - 50);
        if (duration <= 0)
            GameCanvas.captionMenu.hasMoreBelow = true;
        GameCanvas.captionMenu.keyEnabled = false;
        GameCanvas.captionMenu.sliding = true;
        GameCanvas.captionMenu.makeFocused();
        GameCanvas.captionMenu.centerVertically();
        GameCanvas.captionMenu.centerHorizontally();
        GameCanvas.screenState = 10; // caption screen
        state = 2;
    }

    /**
     * Creates an actor whose id is the next serial, places it at tile (col, row) plus the pixel
     * offsets and adds it to sprites, and to GameCanvas.units when active. An active kind 1 or 2
     * moves R1 or R2 from 0 to 1; restoreState later promotes that to 2, and startLevel respawns
     * members at 2 on the next map. Ends in state 1 whatever the state was before.
     */
    public Actor spawnActor(int kind, int direction, int col, int row, boolean active, boolean ready, String speech, int offsetX, int offsetY, boolean solid) {
        GameCanvas.actorSerial++;

        state = 2;

        Actor actor = new Actor(kind, GameCanvas.actorSerial, false);
        actor.setDirection(direction);
        actor.alive = true;
        actor.active = active;
        actor.solid = solid;
        actor.ready = ready;
        actor.speech = speech;
        actor.x = col * Hub.map.tileWidth + offsetX;
        actor.y = row * Hub.map.tileHeight + offsetY;

        // Only when resuming a save: if the new actor covers any corner of the hero's saved hit
        // box, it moves one tile down, or to one tile above its spot when canPlace rejects the
        // lower one.
        if (GameCanvas.fromSave) {
            // move the new actor off the player's position
            if (actor.containsPoint(GameCanvas.savedMenuX + Hub.hero.hitOffsetX, GameCanvas.savedMenuY + Hub.hero.hitOffsetY) || actor.containsPoint(GameCanvas.savedMenuX + Hub.hero.hitOffsetX, GameCanvas.savedMenuY + Hub.hero.hitOffsetY + Hub.hero.bodyHeight) || actor
                    .containsPoint(GameCanvas.savedMenuX + Hub.hero.hitOffsetX + Hub.hero.bodyWidth, GameCanvas.savedMenuY + Hub.hero.hitOffsetY + Hub.hero.bodyHeight) || actor
                    .containsPoint(GameCanvas.savedMenuX + Hub.hero.hitOffsetX + Hub.hero.bodyWidth, GameCanvas.savedMenuY + Hub.hero.hitOffsetY)) {
                actor.y += Hub.map.tileHeight;
                if (!canPlace(actor))
                    actor.y -= Hub.map.tileHeight * 2;
                else if (!canPlace(actor))
                    actor.x += Hub.map.tileWidth;
                else if (!canPlace(actor))
                    actor.x -= Hub.map.tileWidth * 2;
            }
        }
        if (active) {
            if (kind == 1) {
                if (getVariable("R1") == 0)
                    setVariable("R1", 1);
            } else if (kind == 2 && getVariable("R2") == 0)
                setVariable("R2", 1);
        }
        actor.setDirection(direction);
        sprites.addElement(actor);
        if (actor.active) {
            GameCanvas.units.addElement(actor);
        }
        state = 1;
        return actor;
    }

    /**
     * Opens the shake screen (11) with the three given values, marks the canvas busy and makes the
     * script wait.
     */
    public void startShake(int shakeX, int shakeY, int shakeStep) {
        Hub.walking = false;
        GameCanvas.busy = true;
        GameCanvas.shakeX = shakeX;
        GameCanvas.shakeY = shakeY;
        GameCanvas.shakeStep = shakeStep;
        GameCanvas.screenState = 11;
        state = 2;

    }

    /**
     * Shows the loading screen (16) with a hint and loads its two images. State stays as it was,
     * and step holds the following line until introStep reaches 9.
     */
    public void enterLoading(String hint) {
        GameCanvas.screenState = 16;
        GameCanvas.busy = false;
        // frameIndex is set to -1 only when a hero exists.
        if (Hub.hero != null)
            Hub.hero.frameIndex = -1;
        GameCanvas.hintText = hint;
        GameCanvas.bobTick = 0;
        Image img = GraphicsUtil.loadImage("/loading.png");
        GameCanvas.introImage = img;
        img = GraphicsUtil.loadImage("/loading_block.png");
        GameCanvas.barImage = img;
    }

    /**
     * Restores Hub.hero's saved position, view and facing once per new game, then promotes R1/R2
     * from 1 to 2. Resetting introStep makes step hold the line after a loading command until
     * introStep reaches 9.
     */
    public void restoreState() {
        // fromSave is cleared here, so the saved camera, position, travel values and facing are
        // applied once.
        if (GameCanvas.fromSave) {
            GameCanvas.fromSave = false;
            Hub.cameraX = GameCanvas.savedChar;
            Hub.cameraY = GameCanvas.savedCase;
            Hub.hero.x = GameCanvas.savedMenuX;
            Hub.hero.y = GameCanvas.savedMenuY;
            Hub.hero.travelX = GameCanvas.savedMenuWidth;
            Hub.hero.travelY = GameCanvas.savedMenuHeight;
            Hub.hero.state = GameCanvas.savedMenuState;
        }
        // The two loading images are released here.
        GameCanvas.introImage = null;
        GameCanvas.barImage = null;
        // r1 出场过
        if (getVariable("R1") == 1)
            setVariable("R1", 2);
        // r2 出场过
        if (getVariable("R2") == 1)
            setVariable("R2", 2);
        GameCanvas.screenState = 18;
        GameCanvas.introStep = 0;
    }

    /**
     * Opens pack name as GameCanvas.levelPak and returns true. If dialogText already holds that
     * name, the pack is kept and nothing is cleared or changed in state; otherwise the level's
     * actors and image caches go first and state becomes 1. pendingName always records the
     * request, and opcode 6 copies it into heroName.
     */
    public boolean loadMap(String name) {
        GameCanvas.pendingName = name;
        if (GameCanvas.dialogText.compareTo(name) == 0) {
            return true;
        }
        boolean flag = true;
        // Actors and cached images belong to the old pack, so they are dropped before the new pack
        // is opened.
        clearLevel();
        GameCanvas.levelPak = null;
        System.gc();
        GameCanvas.dialogText = name;

        GameCanvas.levelPak = new ResourcePack(name);
        state = 1;
        return flag;
    }

    /**
     * lastSkillIndex[unit] is the index of the last filled skill slot, or -1 when empty (see
     * initUnit). The skill goes into the next slot and is dropped when the row is full; from -1
     * the first skill lands in slot 0. The caption names the party member of that kind.
     */
    public void learnSkill(byte unit, byte gid, boolean flag) {
        int compatLength = GameCanvas.lastSkillIndex[unit];
        compatLength++;
        // From lastSkillIndex -1, gid lands in slot 0 and the index becomes 0; with the 20-slot
        // row set up by initUnit, a unit at index 19 learns nothing.
        if (compatLength < GameCanvas.skillIds[unit].length) {
            GameCanvas.skillIds[unit][compatLength] = gid;
            GameCanvas.lastSkillIndex[unit]++;
        }
        if (flag) {
            // The caption names the unit by looking up its kind in GameCanvas.units, so that
            // member has to be in the party.
            showCaption(((Actor) GameCanvas.units.elementAt(findActorIndex(unit, 0))).name + "领悟了" + "[" + GameCanvas.skillNames[gid] + "]。", 2000, false);
        }
    }

    /**
     * Adds one of item itemIndex, capped at 99, and shows a two-second pickup caption when flag is
     * set; an out-of-range index does nothing.
     */
    public void gainItem(int itemIndex, boolean flag) {
        if (itemIndex < 0 || itemIndex >= GameCanvas.itemCounts.length)
            return;
        if (GameCanvas.itemCounts[itemIndex] < 99)
            GameCanvas.itemCounts[itemIndex]++;
        if (flag) {
            showCaption("得到：" + GameCanvas.itemNames[itemIndex], 2000, false);
        }
    }

    /**
     * Crafts item out from inCount ingredients listed in line from field 4. recountItems refreshes
     * availableCounts, and each listed ingredient takes one from it, so a repeated index needs
     * two. With ingredients [3, 3] and one of item 3, the count goes 1, 0, -1, the craft fails,
     * variable name becomes 0 and itemCounts stay as they were. On success out is added, one of
     * each ingredient is taken from itemCounts and name becomes 1.
     */
    private void useItem(String name, int out, int inCount, String line) {
        int[] ins = new int[inCount];
        int ok = 1;
        for (int i = 0; i < inCount; i++) {
            ins[i] = getIntArg(line, 4 + i);
        }
        GameCanvas.recountItems();
        for (int i = 0; i < inCount; i++) {
            GameCanvas.availableCounts[ins[i]]--;
            if (GameCanvas.availableCounts[ins[i]] < 0) {
                ok = 0;
            }
        }
        if (ok != 0) {
            gainItem(out, false);
            for (int i = 0; i < inCount; i++) {
                GameCanvas.itemCounts[ins[i]]--;
            }
            setVariable(name, 1);
        } else {
            setVariable(name, 0);
        }
    }

    /**
     * Removes one of item i, never going below 0.
     */
    private void consumeItem(int i) {
        GameCanvas.itemCounts[i]--;
        if (GameCanvas.itemCounts[i] < 0) {
            GameCanvas.itemCounts[i] = 0;
        }
    }

    /**
     * Calls levelUp times times; nothing happens when verifyChecksum18 returns true, and a times
     * of 0 or less does nothing.
     */
    private void upgradeUnit(int unitIndex, int times) {
        Object param = null;
        if (GameCanvas.verifyChecksum18()) {
            return;
        }
        for (int level = 0; level < times; ++level) {
            levelUp(unitIndex);
        }
    }

    /**
     * Resets unit unitIndex to level 1 with no experience, skills or bonuses, and takes its base
     * stats from columns 2, 3, 4, 5, 7 and 8 of getHeightEntry. HP and MP start full.
     */
    private void initUnit(int unitIndex) {
        GameCanvas.expTotal[unitIndex] = 0L;
        GameCanvas.expBase[unitIndex] = 0L;
        GameCanvas.expTimers[unitIndex] = 0L;
        GameCanvas.unitLevels[unitIndex] = 1;

        // 把玩家对应的几条都设置成匹配模板的数值
        GameCanvas.currentHp[unitIndex] = GameCanvas.getHeightEntry(unitIndex, 2);
        GameCanvas.unitMaxHp[unitIndex] = GameCanvas.currentHp[unitIndex];
        GameCanvas.unitMp[unitIndex] = GameCanvas.getHeightEntry(unitIndex, 3);
        GameCanvas.unitMaxMp[unitIndex] = GameCanvas.unitMp[unitIndex];
        GameCanvas.atkValues[unitIndex] = GameCanvas.getHeightEntry(unitIndex, 4);
        GameCanvas.chargeMax[unitIndex] = GameCanvas.getHeightEntry(unitIndex, 5);
        GameCanvas.attackBuf[unitIndex] = GameCanvas.getHeightEntry(unitIndex, 7);
        GameCanvas.baseHit[unitIndex] = GameCanvas.getHeightEntry(unitIndex, 8);

        // Clears all 20 skill slots and sets lastSkillIndex to -1, the empty-row value learnSkill
        // counts from.
        for (int skillIndex = 0; skillIndex < 20; ++skillIndex) {
            GameCanvas.skillIds[unitIndex][skillIndex] = -1;
        }
        GameCanvas.lastSkillIndex[unitIndex] = -1;
        int[] attackBonus = GameCanvas.attackBonus;
        int[] defBonus = GameCanvas.defenseBonus;
        GameCanvas.expValues[unitIndex] = 0;
        defBonus[unitIndex] = 0;
        attackBonus[unitIndex] = 0;
    }

    /**
     * Raises unitIndex one level, scales max HP, max MP, attackBuf and baseHit by percent
     * multipliers and then refills HP and MP. expTimers takes levelCost at the old level, and the
     * level variable always mirrors unit 0's level. unlockMilestone runs at the new level, so any
     * skill due there is learned before the stats change.
     */
    public void levelUp(int unitIndex) {
        GameCanvas.expTimers[unitIndex] = GameCanvas.levelCost(unitIndex);
        GameCanvas.unitLevels[unitIndex]++;
        setVariable("level", GameCanvas.unitLevels[0]);
        unlockMilestone(unitIndex);
        int[] mults = new int[4];
        // Units 0, 1 and 2 share the same multipliers: 108% for HP, MP and baseHit, 110% for
        // attackBuf. Max HP 250 becomes 270, and attackBuf 45 becomes 4950 / 100 = 49.
        switch (unitIndex) {
            case 0:
                mults[0] = 108;
                mults[1] = 108;
                mults[2] = 110;
                mults[3] = 108;
                break;
            case 1:
                mults[0] = 108;
                mults[1] = 108;
                mults[2] = 110;
                mults[3] = 108;
                break;
            case 2:
                mults[0] = 108;
                mults[1] = 108;
                mults[2] = 110;
                mults[3] = 108;
                break;
        }
        // GameCanvas.useItem is called for each of the four equipment slots with -1 before the
        // scaling and with 1 after it, so the scaling acts on the values between those two passes.
        for (int i = 0; i < 4; i++) {
            GameCanvas.useItem(unitIndex, GameCanvas.equippedIds[unitIndex][i], i, -1);
        }
        GameCanvas.unitMaxHp[unitIndex] = (GameCanvas.unitMaxHp[unitIndex] * mults[0] / 100);
        GameCanvas.unitMaxMp[unitIndex] = (GameCanvas.unitMaxMp[unitIndex] * mults[1] / 100);
        GameCanvas.attackBuf[unitIndex] = (GameCanvas.attackBuf[unitIndex] * mults[2] / 100);
        GameCanvas.baseHit[unitIndex] = (GameCanvas.baseHit[unitIndex] * mults[3] / 100);
        for (int i = 0; i < 4; i++) {
            GameCanvas.useItem(unitIndex, GameCanvas.equippedIds[unitIndex][i], i, 1);
        }
        GameCanvas.currentHp[unitIndex] = GameCanvas.unitMaxHp[unitIndex];
        GameCanvas.unitMp[unitIndex] = GameCanvas.unitMaxMp[unitIndex];
    }

    /**
     * Removes the sprite with id i and releases its cached image; an unknown id only clears
     * talkActorId. The actor stays in GameCanvas.units if it is listed there.
     */
    public void removeActor(int i) {
        GameCanvas.talkActorId = -1;
        int idx = indexOfActor(i);
        if (idx < 0)
            return;
        GameCanvas.releaseImageCache(((Actor) sprites.elementAt(idx)).imagePath);
        ((Actor) sprites.elementAt(idx)).sheet = null;
        sprites.removeElementAt(idx);
    }

    /**
     * Sets track i to walk in direction j for k tiles and makes the script wait while
     * GameCanvas.scriptedWalk is on. stepLimit counts steps from 0: tileWidth 16, actor step 4 and
     * k 3 give 3 * (16 / 4) - 1 = 11. Any actor but id 0 also turns to face j. The actor's step
     * must not be 0.
     */
    public void setTrack(int i, int j, int k, boolean flag) {
        tracks[i].keepFacing = flag;
        tracks[i].direction = j;
        tracks[i].stepCount = 0;
        int l = getActor(tracks[i].actorId).step;
        if (tracks[i].actorId != 0)
            getActor(tracks[i].actorId).state = (byte) j;
        tracks[i].stepLimit = k * (Hub.map.tileWidth / l) - 1;
        GameCanvas.scriptedWalk = true;
        state = 2;

    }

    /**
     * true adds the sprite of kind slotIndex to the party and sets R1 or R2 to 2; false removes
     * that kind from GameCanvas.units, marks its sprite inactive and not ready, and sets R1 or R2
     * to 0. A kind missing from the list searched first does nothing.
     */
    public void setSlotOccupied(int slotIndex, boolean listType) {
        if (listType) {
            int idx = findActorIndex(slotIndex, 1);
            if (idx < 0)
                return;
            Actor actor = (Actor) sprites.elementAt(idx);
            actor.active = true;
            int n = GameCanvas.units.size();
            // Only the last member is compared: with units [hero, kind 2], joining kind 1 gives
            // [hero, kind 1, kind 2].
            if (n > 1) {
                if (((Actor) GameCanvas.units.elementAt(n - 1)).kind > actor.kind) {
                    Actor actor2 = (Actor) GameCanvas.units.elementAt(n - 1);
                    GameCanvas.units.removeElementAt(n - 1);
                    GameCanvas.units.addElement(actor);
                    GameCanvas.units.addElement(actor2);
                } else
                    GameCanvas.units.addElement((Actor) sprites.elementAt(idx));
            } else
                GameCanvas.units.addElement((Actor) sprites.elementAt(idx));
            if (slotIndex == 1)
                setVariable("R1", 2);
            else if (slotIndex == 2)
                setVariable("R2", 2);
        } else {
            int idx = findActorIndex(slotIndex, 0);
            if (idx < 0)
                return;
            GameCanvas.units.removeElementAt(idx);
            int idx2 = findActorIndex(slotIndex, 1);
            ((Actor) sprites.elementAt(idx2)).active = false;
            ((Actor) sprites.elementAt(idx2)).ready = false;
            if (slotIndex == 1)
                setVariable("R1", 0);
            else if (slotIndex == 2)
                setVariable("R2", 0);
        }
    }

    /**
     * Works like a stack on GameCanvas.currentSlot: show stores the image and its values in the
     * current slot and then advances; hide clears every image and steps currentSlot back one. The
     * image comes from levelPak when that pack has the entry, else through GraphicsUtil.loadImage.
     */
    private void setImageSlot(boolean show, String imagePath, int sx, int sy, int ex, int ey, boolean keepColor) {
        if (!show) {
            for (int i = 0; i < GameCanvas.slotImages.length; i++)
                GameCanvas.slotImages[i] = null;
            GameCanvas.currentSlot--;
        } else {
            GameCanvas.slotExp[GameCanvas.currentSlot] = ex;
            GameCanvas.slotGold[GameCanvas.currentSlot] = ey;
            Image img = null;
            if (GameCanvas.levelPak.contains(imagePath)) {
                img = GameCanvas.levelPak.getImage(imagePath);
            } else {
                img = GraphicsUtil.loadImage(imagePath);
            }

            GameCanvas.slotImages[GameCanvas.currentSlot] = img;
            // Unless keepColor is set, sx and sy are multiplied by 16: sx 3 becomes 48.
            GameCanvas.slotLevels[GameCanvas.currentSlot] = keepColor ? sx : sx * 16;
            GameCanvas.slotHp[GameCanvas.currentSlot] = keepColor ? sy : sy * 16;
            GameCanvas.currentSlot++;
        }
    }

    /**
     * Switches to the battle screen (24), resets the battle fields and ends the running script
     * with state 0 and an empty scriptLines. Only colorIndexes[0] is set.
     */
    public void enterBattleScreen(int i) {
        GameCanvas.screenState = 24; // battle screen
        RevolutionMidlet.canvas.startBattlePhase(24);
        GameCanvas.battleResult = -1;
        GameCanvas.askReturnToMenu = false;
        GameCanvas.battleTarget = -1;
        GameCanvas.encounterSteps = 0;
        GameCanvas.battleActive = false;
        state = 0;
        scriptLines.removeAllElements();
        GameCanvas.colorIndexes[0] = i;
    }

    /**
     * Same as enterBattleScreen, but replaces colorIndexes with the given array; opcode 82 passes
     * -1 as the third entry.
     */
    public void startBattleWithUnits(int ai[]) {
        GameCanvas.screenState = 24; // battle screen
        RevolutionMidlet.canvas.startBattlePhase(24);
        GameCanvas.battleResult = -1;
        GameCanvas.askReturnToMenu = false;
        GameCanvas.battleTarget = -1;
        GameCanvas.encounterSteps = 0;
        GameCanvas.battleActive = false;
        state = 0;
        scriptLines.removeAllElements();
        GameCanvas.colorIndexes = ai;
    }

    private void decrementCount(byte unitIndex) {
        GameCanvas.lastSkillIndex[unitIndex]--;
    }

    /**
     * Opens a type-3 panel with text, marks the canvas busy and makes the script wait.
     */
    private void showMessageBox(String text) {
        GameCanvas.busy = true;
        RevolutionMidlet.canvas.createPanel(text, 3);
        state = 2;
    }

    private void setPaused(boolean paused) {
        GameCanvas.isPaused = paused;
    }

    private void setGameOver(boolean gameOver) {
        GameCanvas.isGameOver = gameOver;
    }

    /**
     * Turning it off also drops the FallingLeaf image.
     */
    private void setAutoPlay(boolean enabled) {
        GameCanvas.autoSaveEnabled = enabled;
        if (!enabled) {
            FallingLeaf.leafImage = null;
        }
    }

    /**
     * Teaches a fixed skill, without a caption, when a unit reaches certain levels: unit 0 at 3
     * and 20, unit 1 at 3, 8 and 18, unit 2 at 18 and 22. Unit 1 reaching level 8 learns skill 9;
     * other units and levels learn nothing.
     */
    public void unlockMilestone(int userUnitIndex) {
        byte skillIndex = -1;
        switch (userUnitIndex) {
            case 1:
                if (GameCanvas.unitLevels[userUnitIndex] == 3) {
                    skillIndex = 12;
                } else if (GameCanvas.unitLevels[userUnitIndex] == 8) {
                    skillIndex = 9;
                } else if (GameCanvas.unitLevels[userUnitIndex] == 18) {
                    skillIndex = 13;
                } else {
                    break;
                }
                break;
            case 0:
                if (GameCanvas.unitLevels[userUnitIndex] == 3) {
                    skillIndex = 1;
                } else if (GameCanvas.unitLevels[userUnitIndex] == 20) {
                    skillIndex = 5;
                }
                break;
            case 2:
                if (GameCanvas.unitLevels[userUnitIndex] == 18) {
                    skillIndex = 18;
                } else if (GameCanvas.unitLevels[userUnitIndex] == 22) {
                    skillIndex = 19;
                }
                break;
        }
        if (skillIndex >= 0) {
            learnSkill((byte) userUnitIndex, skillIndex, false);
        }
    }

    /**
     * Tests whether actor may move one step in its facing. The frame must stay inside the map,
     * nine points of its body box must be on walkable tiles, and no other on-screen actor may
     * contain five of those points. It returns false at once when verifyChecksum7 is true. For the
     * hero (id 0) it records the last tested tile in mapSlot, and any blocked tile sets isLoading.
     */
    public boolean canPlace(Actor actor) {

        Object object = null;
        if (GameCanvas.verifyChecksum7()) {
            return false;
        }


        if (actor.id == 0)
            GameCanvas.mapSlot = -1;
        GameCanvas.isLoading = false;

        int newX = 0;

        int mapX = actor.x + actor.hitOffsetX;
        int mapY = actor.y + actor.hitOffsetY;


        int entityX = actor.x;
        int entityY = actor.y;
        int w = 0;
        int h = 0;

        // Facings -2 and -1 add the step and 1 and 2 subtract it, for both the hit box and the
        // frame position.
        switch (actor.state) {
            case -2:
                mapX += actor.step;
                entityX += actor.step;
                break;
            case -1:
                mapY += actor.step;
                entityY += actor.step;
                break;
            case 1:
                mapY -= actor.step;
                entityY -= actor.step;
                break;
            case 2:
                mapX -= actor.step;
                entityX -= actor.step;
                break;
        }

        w = actor.frameWidth;

        h = actor.frameHeight;
        // Bounds use the frame size, and touching the right or bottom edge already counts as
        // outside: mapWidth 480 with x 448 and width 32 reaches 480 and fails.
        if (entityX < 0 || entityY < 0 || entityX + w >= Hub.map.mapWidth || entityY + h >= Hub.map.mapHeight)
            if (actor.id == 0)
                GameCanvas.talkActorId = -1;

        if (entityX < 0) {
            return false;
        } else if (entityY < 0) {
            return false;
        } else if (entityX + w >= Hub.map.mapWidth) {
            return false;
        } else if (entityY + h >= Hub.map.mapHeight) {
            return false;
        }

        // Probe order: top middle, bottom middle, left middle, right middle, the four corners,
        // then the centre; the first unwalkable tile ends the test.
        int i = toTileIndex(mapX + actor.bodyWidth / 2, mapY);
        if (actor.id == 0)
            GameCanvas.mapSlot = i;
        if (!isPassable(i)) {
            GameCanvas.isLoading = true;
            return false;
        }
        i = toTileIndex(mapX + actor.bodyWidth / 2, mapY + actor.bodyHeight);
        if (actor.id == 0)
            GameCanvas.mapSlot = i;
        if (!isPassable(i)) {
            GameCanvas.isLoading = true;
            return false;
        }
        i = toTileIndex(mapX, mapY + actor.bodyHeight / 2);
        if (actor.id == 0)
            GameCanvas.mapSlot = i;
        if (!isPassable(i)) {
            GameCanvas.isLoading = true;
            return false;
        }

        i = toTileIndex(mapX + actor.bodyWidth, mapY + actor.bodyHeight / 2);
        if (actor.id == 0)
            GameCanvas.mapSlot = i;
        if (!isPassable(i)) {
            GameCanvas.isLoading = true;
            return false;
        }
        i = toTileIndex(mapX, mapY);
        if (actor.id == 0)
            GameCanvas.mapSlot = i;
        if (!isPassable(i)) {
            GameCanvas.isLoading = true;
            return false;
        }

        i = toTileIndex(mapX + actor.bodyWidth, mapY);
        if (actor.id == 0)
            GameCanvas.mapSlot = i;
        if (!isPassable(i)) {
            GameCanvas.isLoading = true;
            return false;
        }

        i = toTileIndex(mapX + actor.bodyWidth, mapY + actor.bodyHeight);
        if (actor.id == 0)
            GameCanvas.mapSlot = i;
        if (!isPassable(i)) {
            GameCanvas.isLoading = true;
            return false;
        }

        i = toTileIndex(mapX, mapY + actor.bodyHeight);
        if (actor.id == 0)
            GameCanvas.mapSlot = i;
        if (!isPassable(i)) {
            GameCanvas.isLoading = true;
            return false;
        }

        i = toTileIndex(mapX + actor.bodyWidth / 2, mapY + actor.bodyHeight / 2);
        if (actor.id == 0)
            GameCanvas.mapSlot = i;
        if (!isPassable(i)) {
            GameCanvas.isLoading = true;
            return false;
        }

        // Actor overlap is tested only against sprites inside the camera window, at the four
        // corners and the centre of this actor's body.
        boolean ok = true;
        // startLevel adds Hub.hero first, so index 0 stays in the check.
        for (int j = 0; j < sprites.size(); j++) {
            // active party members after the first are skipped
            if (((Actor) sprites.elementAt(j)).active && j > 0)
                continue;
            // An actor never blocks itself.
            if (!((Actor) sprites.elementAt(j)).equals(actor) && isNearCamera((Actor) sprites.elementAt(j))) {

                if (((Actor) sprites.elementAt(j)).containsPoint(mapX, mapY))
                    ok = false;
                else if (((Actor) sprites.elementAt(j)).containsPoint(mapX + actor.bodyWidth, mapY))
                    ok = false;
                else if (((Actor) sprites.elementAt(j)).containsPoint(mapX, mapY + actor.bodyHeight))
                    ok = false;
                else if (((Actor) sprites.elementAt(j)).containsPoint(mapX + actor.bodyWidth, mapY + actor.bodyHeight))
                    ok = false;
                else if (((Actor) sprites.elementAt(j)).containsPoint(mapX + actor.bodyWidth / 2, mapY + actor.bodyHeight / 2))
                    ok = false;

                // A collision can start a conversation only while no script runs (state 0) and
                // battleCommandMenu is null. An actor walking into sprites[0] starts its own speech
                // if canTalk and speechSteps > 0. Hub.hero walking into a ready actor turns that
                // actor and starts its speech. In both cases the speech loads only when
                // Hub.hero.speechSteps > 0. Any collision sets paused and returns false.
                if (ok == false) {
                    if (!actor.equals(Hub.hero) && j == 0) {
                        if (actor.canTalk && actor.speechSteps > 0 && state == 0) {
                            if (GameCanvas.battleCommandMenu == null) {
                                GameCanvas.talkActorId = actor.id;
                                if (Hub.hero.speechSteps > 0)
                                    loadScript(GameCanvas.levelPak, actor.speech);

                                state = 1;
                            }
                        }
                    }
                    if (actor.equals(Hub.hero)) {
                        GameCanvas.talkActorId = ((Actor) sprites.elementAt(j)).id;

                        if (getActor(GameCanvas.talkActorId) != null && state == 0) {
                            if (GameCanvas.battleCommandMenu == null) {
                                if (getActor(GameCanvas.talkActorId).ready) {
                                    getActor(GameCanvas.talkActorId).turn(Hub.hero.state);

                                    if (Hub.hero.speechSteps > 0)
                                        loadScript(GameCanvas.levelPak, getActor(GameCanvas.talkActorId).speech);

                                    state = 1;
                                }
                            }
                        }


                    }


                    object = null;
                    GameCanvas.paused = true;
                    return false;
                }
            }


            object = null;
        }

        return true;
    }

    /**
     * Row-major tile index of pixel (i, j): with 16x16 tiles and 30 columns, (40, 70) is row 4,
     * column 2, index 122.
     */
    public int toTileIndex(int i, int j) {
        return (j / Hub.map.tileHeight) * Hub.map.columns + i / Hub.map.tileWidth;
    }

    public boolean isPassable(int index) {
        return Hub.map.isWalkableIndex(index);
    }

    /**
     * True when the actor's frame overlaps the 240x320 view at the camera offset, taken as
     * positive; touching an edge counts as outside. With cameraX -100 the view spans x 100 to 340,
     * so an actor at x 60 with width 40 ends at 100 and is not near.
     */
    public boolean isNearCamera(Actor actor) {

        if (actor.x + actor.frameWidth <= Math.abs(Hub.cameraX) || actor.y + actor.frameHeight <= Math.abs(Hub.cameraY) || actor.x >= 240 + Math.abs(Hub.cameraX) || actor.y >= 320 + Math.abs(Hub.cameraY))
            return false;
        else
            return true;
    }

    /**
     * Id of the first sprite whose name equals str, or -1; str must not be null.
     */
    public int findActorIdByName(String str) {
        int i = -1;
        for (int j = 0; j < sprites.size(); j++)
            if (str.equals(((Actor) sprites.elementAt(j)).name)) {
                i = ((Actor) sprites.elementAt(j)).id;
                break;
            }

        return i;

    }

    /**
     * Sprite with id i, or null when no sprite has it or the lookup throws.
     */
    public Actor getActor(int i) {
        try {
            int j = indexOfActor(i);
            if (j < 0)
                return null;
            else
                return (Actor) sprites.elementAt(j);
        } catch (Exception exception) {

        }
        return null;
    }

    public int indexOfActor(int i) {
        for (int j = 0; j < sprites.size(); j++)
            if (((Actor) sprites.elementAt(j)).id == i)
                return j;

        return -1;
    }

    /**
     * Position of the first actor of the given kind in GameCanvas.units (listType 0) or in sprites
     * (any other value), or -1. The result indexes that list; it is not an id.
     */
    public int findActorIndex(int kind, int listType) {
        int i = -1;
        Vector list = sprites;
        if (listType == 0)
            list = GameCanvas.units;
        for (int j = 0; j < list.size(); j++) {
            if (kind == ((Actor) list.elementAt(j)).kind) {
                return j;
            }
        }

        return i;

    }

    // 检查条件
    public final boolean evalCondition(String pLine) {
        // Handles one && or one ||: the text is split at its first occurrence and each side goes
        // to evalComparison, as in "level]3&&money>100". An operator at position 0 does not count,
        // and without either the whole text is one comparison.
        int andIndex = pLine.indexOf("&&");
        int orIndex = pLine.indexOf("||");
        String left = "";
        String right = "";
        if (andIndex > 0) {
            left = pLine.substring(0, andIndex).trim();
            right = pLine.substring(andIndex + 2, pLine.length()).trim();
        }
        if (orIndex > 0) {
            left = pLine.substring(0, orIndex).trim();
            right = pLine.substring(orIndex + 2, pLine.length()).trim();
        }
        if (andIndex > 0) {
            return evalComparison(left) && evalComparison(right);
        }
        if (orIndex > 0) {
            return evalComparison(left) || evalComparison(right);
        }
        return evalComparison(pLine);
    }

    // 计算判断
    public final boolean evalComparison(String pLine) {
        // Operators are single characters: < = > ! mean less, equal, greater and not equal, ]
        // means >= and [ means <=. The first in that list order that appears anywhere is used, so
        // "a!=5" splits at '='.
        String left = "";
        int i = 0;
        String[] arr = {"<", "=", ">", "!", "]", "["};
        int ok = 0;
        int j = 0;
        for (int index = 0; index < arr.length; index++) {
            j = pLine.indexOf(arr[index]);
            if (j >= 0) {
                ok = index;
                break;
            }
        }
        // Text with no operator makes the condition false.
        if (j < 0) {
            return false;
        }
        // The left side is always read as a variable name, untrimmed, so an unknown name counts as
        // 0.
        int intLeft = getVariable(pLine.substring(0, j));
        String resultStr = pLine.substring(j + 1, pLine.length());
        int intRight = getVariable(resultStr);
        // The right side is a variable or, when that reads 0, an integer literal; with level 5,
        // "level]3" compares 5 >= 3 and returns true.
        if (getVariable(resultStr) == 0) {
            intRight = parseIntSafe(pLine.substring(j + 1, pLine.length()));
        }

        switch (ok) {
            case 0:
                return intLeft < intRight;
            case 1:
                return intLeft == intRight;
            case 2:
                return intLeft > intRight;
            case 3:
                return intLeft != intRight;
            case 4:
                return intLeft >= intRight;
            case 5:
                return intLeft <= intRight;
        }
        return true;
    }

    /**
     * Maps the letters u, r, l and d to -1, 2, -2 and 1, the codes that movement and scrolling
     * use; anything else, uppercase or padded text included, gives 0, which is why callers
     * lowercase first.
     */
    public int directionCode(String str) {
        int i = 0;
        if (str.compareTo("u") == 0)
            i = -1;
        else if (str.compareTo("r") == 0)
            i = 2;
        else if (str.compareTo("l") == 0)
            i = -2;
        else if (str.compareTo("d") == 0)
            i = 1;

        return i;

    }

    /**
     * clearLevel runs before Hub.hero is added, so Hub.hero becomes sprites[0] and units[0]. The
     * TileMap is built before party members with value 2 are spawned at Hub.hero's tile, because
     * spawning needs the tile sizes.
     */
    public boolean startLevel(String mapName, String label) {

        // Stays in state 2 while the level is rebuilt, and moves to 1 just before party members
        // are spawned.
        state = 2;
        Hub.cameraY = 0;
        Hub.cameraX = 0;
        for (int j = 0; j < GameCanvas.slotImages.length; j++) {
            GameCanvas.slotImages[j] = null;
        }
        GameCanvas.canEscape = true;

        clearLevel();
        // Clears the held directions, scripted walking and auto-play, so no input carries over
        // into the new map.
        GameCanvas.rightPressed = false;
        GameCanvas.leftPressed = false;
        GameCanvas.downPressed = false;
        GameCanvas.upPressed = false;
        GameCanvas.clearInput = false;
        GameCanvas.scriptedWalk = false;
        GameCanvas.dirty = false;
        GameCanvas.skipAllowed = false;
        GameCanvas.autoPlay = false;
        Hub.cameraY = 0;
        Hub.cameraX = 0;
        GameCanvas.encounterSteps = 0;
        GameCanvas.battleRunning = true;
        Hub.walking = false;

        setVariable("money", GameCanvas.partyGold);

        System.gc();
        GameCanvas.playerCode = scriptName;
        // Serials restart, so actors spawned on this level get ids from 1 upward.
        GameCanvas.actorSerial = 0;

        Hub.hero.resetState();
        sprites.addElement(Hub.hero);
        GameCanvas.units.addElement(Hub.hero);


        Hub.map = null;
        // Reads the map from GameCanvas.levelPak, the pack opened by loadMap.
        Hub.map = new TileMap(GameCanvas.levelPak, mapName, 240, 320, true);
        GameCanvas.itemLabel = label;
        GameCanvas.currentSlot = 0;
        state = 1;
        // Members whose R variable is 2 rejoin on the hero's tile, facing down.
        if (getVariable("R1") == 2)
            spawnActor(1, 1, Hub.hero.x / Hub.map.tileWidth, Hub.hero.y / Hub.map.tileHeight, true, true, null, 0, 0, false);

        if (getVariable("R2") == 2)
            spawnActor(2, 1, Hub.hero.x / Hub.map.tileWidth, Hub.hero.y / Hub.map.tileHeight, true, true, null, 0, 0, false);

        return true;
    }

    /**
     * Runs the queued lines at once, as step does but without waiting for frames; a jump (opcode
     * 6) goes on with the first line of the script it loads.
     */
    public static void runCommands() {
        // execute may change both lineIndex and scriptLines, so the loop reads both again on each
        // pass.
        for (lineIndex = 0; lineIndex < scriptLines.size(); lineIndex++) {
            Hub.script.execute((String) scriptLines.elementAt(lineIndex));
        }
    }

    /** An actor with a wander period of its own (opcodes 68/69) walks in its own direction. */
    public boolean usesOwnSpeed(Actor actor) {
        return actor.period > 0;
    }

    /**
     * Empties sprites and the party and replaces the image name and image caches with fresh arrays
     * of GameCanvas.listSize; the hero has to be added again afterwards, as startLevel does.
     */
    public static void clearLevel() {
        sprites.removeAllElements();
        GameCanvas.units.removeAllElements();
        GameCanvas.imageNames = null;
        GameCanvas.imageCache = null;
        System.gc();
        GameCanvas.imageNames = new String[GameCanvas.listSize];
        GameCanvas.imageCache = new Image[GameCanvas.listSize];
        GameCanvas.imageCount = 0;
    }

    /*
    getArg(str, 7) 取str里面位置为7 的参数
     */
    public final String getArg(String pLine, int pIndex) {
        // Fields follow the opcode character and are counted from 1. The text is trimmed and a
        // comma appended, so the last field also ends in one. For the text "Li, u,3", field 2 is "
        // u" with its space kept, field 3 is "3" and field 4 is null. A line with nothing after
        // the opcode gives null.
        try {
            String str = "";
            str = pLine.substring(1, pLine.length()).trim();
            if (str.length() <= 0)
                return null;
            else
                return splitArg(str + ",", pIndex, ",");
        } catch (Exception exception) {
            return null;
        }
    }


    /**
     * True only for the text true in any letter case; a missing field, or one with spaces around
     * it, is false.
     */
    public final boolean getBoolArg(String pLine, int pIndex) {
        try {
            String result = getArg(pLine, pIndex);
            if (result.toLowerCase().compareTo("true") == 0)
                return true;
            else
                return false;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Trims the field, then reads the variable of that name or parses the text; missing or
     * unparsable fields give 0.
     */
    public final int getIntArg(String pLine, int pIndex) {
        try {
            String result = getArg(pLine, pIndex).trim();
            if (indexOfVariable(result) >= 0)
                return getVariable(result);
            else
                return parseIntSafe(result);
        } catch (Exception exception) {

        }
        return 0;
    }

    /**
     * The name must be one of variableNames: an unknown name gives index -1 and an
     * ArrayIndexOutOfBoundsException.
     */
    public static void setVariable(String variableName, int value) {
        variableValues[indexOfVariable(variableName)] = value;
    }

    // 脚本处理
    public String splitArg(String str, int n, String sep) {
        // Returns the n-th piece of str, counted from 1, between separators. Each pass starts just
        // past the previous separator, and a start at or past the end gives null. For "a,b," with
        // n 2 it starts at 2, finds ',' at 3 and returns "b"; with n 3 it starts at 4, the length,
        // and returns null. Without a trailing separator the last piece runs to the end.
        if (n <= 0)
            return null;
        int index = 0;
        int tmp = 0;
        for (int j = 0; j < n; j++) {
            if (j == 0)
                tmp = index;
            else
                tmp = index + sep.length();
            if (tmp >= str.length())
                return null;
            index = str.indexOf(sep, tmp);
        }

        if (index == -1)
            return str.substring(tmp);
        else
            return str.substring(tmp, index);
    }

    /**
     * Commas plus one; an empty string counts as 1.
     */
    private int countArgs(String pLine) {
        int counter = 1;
        int index = pLine.indexOf(",", 0);
        while (index >= 0) {
            counter++;
            index = pLine.indexOf(",", index + 1);
        }
        return counter;
    }

    /**
     * Integer.valueOf rejects spaces and non-digits, so " 5", "abc" and null all give 0.
     */
    public static int parseIntSafe(String str) {
        try {
            return Integer.valueOf(str).intValue();
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Matching ignores case, so "MONEY" finds money; the result is -1 when the name is absent.
     */
    public static int indexOfVariable(String str) {
        for (int i = 0; i < variableCount; i++)
            if (variableNames[i].toLowerCase().toString().compareTo(str.toLowerCase()) == 0)
                return i;
        return -1;
    }

    /**
     * Returns 0 for an unknown name, the same as a stored 0, which is why callers also try parsing
     * the text.
     */
    public static int getVariable(String varName) {
        for (int i = 0; i < variableCount; i++)
            if (variableNames[i].toLowerCase().compareTo(varName.toLowerCase()) == 0)
                return variableValues[i];
        return 0;
    }
}
