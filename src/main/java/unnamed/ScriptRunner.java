/*
 * Loads compiled script files into ScriptContext objects and interprets them one block at a time.
 * load parses a table of blocks, each an opcode with string and int arguments, followed by a label
 * table and two choice lists, and caches each parsed context by file name. start queues a context
 * in the shared scripts list and runs its first block. runAll then steps every queued script once
 * per pass, and step dispatches on the opcode at currentBlock once a set of gates shows that no
 * dialog, view change, awaited resource, moving actor or scroll is pending. Jump opcodes store the
 * target minus one because step always increments currentBlock after the dispatch, and start
 * depends on the static instance set by the constructor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * stringCounts and intCounts are used in load without qualification. The class declares no such
 * fields and has no static imports, so they come from OpcodeTable.
 */
public final class ScriptRunner implements OpcodeTable {

    /**
     * This engine supplies the view rectangle, game, menu and screen switches that the opcodes act
     * on.
     */
    private Engine screen;
    /**
     * Holds the contexts currently running. It is static and public, so every runner and other
     * code share the same list. step removes a context only after it has been marked not running.
     */
    public static Vector scripts = new Vector();
    /**
     * A value stack shared by every script this runner steps. Opcode 61 pushes, opcode 62 pops a
     * value into a choice, and opcode 63 pops a block index to jump to.
     */
    private Stack stack = new Stack();
    /**
     * The actor most recently looked up by opcode 5, 6, 7, 8, 28 or 46. The gate in step keeps
     * waiting while this actor still has a delta or is moving.
     */
    private GameObject gameObject;
    /**
     * Keyed by the file name after ".sc" is appended, so every load of the same file returns the
     * same context object.
     */
    private static Hashtable cache = new Hashtable();
    /**
     * Set only when opcode 59 or 38 is given a nonzero wait flag. The gate holds scripts until it
     * reports finished, then clears it.
     */
    private Resource resource;
    /**
     * The most recently constructed runner. The static start method steps through it, so start
     * needs a runner to exist first.
     */
    private static ScriptRunner instance;

	/**
	 * Makes sure the default globals exist, then registers itself as the instance. A later
	 * construction replaces the earlier instance.
	 */
	public ScriptRunner(Engine screen){
        this.screen = screen;
        registerDefaults();
        instance = this;
    }

    /**
     * Creates a global variable with value 0 for each name in ChoiceLabels.labels and
     * ExtraNames.names that findGlobalVariable does not already find. A second call keeps any
     * values already set.
     */
    public static void registerDefaults(){
        for (int i = 0; i < ChoiceLabels.labels.length; i++) {
            if(ScriptCommands.findGlobalVariable(ChoiceLabels.labels[i])==null){
                Variable var = new Variable(ChoiceLabels.labels[i], 0);
                GameData.cache.put(ChoiceLabels.labels[i],var);
            }
        }
        for (int i = 0; i < ExtraNames.names.length; i++) {
            if(ScriptCommands.findGlobalVariable(ExtraNames.names[i])==null){
                Variable var = new Variable(ExtraNames.names[i], 0);
                GameData.cache.put(ExtraNames.names[i],var);
            }
        }
    }

    /**
     * A script already in scripts is not restarted. The first block runs at once, and scriptsIdle
     * is set to true if that block finished the script.
     */
    public static void start(ScriptContext context){
        // Vector.contains compares with equals, so a context already queued is skipped.
        if(!scripts.contains(context)){
            context.running = true;
            // Running is set and the position reset before the context is queued, so the first
            // step dispatches a block instead of treating the script as finished.
            context.resetToMain();
            scripts.addElement(context);
            // With loopEnabled set, this call can run several blocks back to back before
            // returning.
            instance.step(context);
            GameData.scriptsIdle = !context.running;
        }
    }

    public static void clearCache(){
		cache.clear();
	}

    /**
     * Appends ".sc" when missing, so "intro" and "intro.sc" share one cache entry. On a cache hit
     * the parent and loadOnce arguments of this call are ignored.
     */
    public static ScriptContext load(String s, GameObject parent, boolean loadOnce){
        ScriptContext context = null;
        if(!s.endsWith(".sc")) s += ".sc";
        if(cache.containsKey(s)) {
            context = (ScriptContext) cache.get(s);
            return context;
        }
        DataInputStream dis = null;
        try {
            context = new ScriptContext(parent);
            // loopEnabled makes step call itself for the next block right away instead of waiting
            // for the next pass.
            context.loopEnabled = loadOnce;
            dis = Random.openStream(s);
            // DataInputStream reads big-endian values. The layout is a short block count followed
            // by, for each block, a short opcode, the optional counts, the UTF strings and then
            // the ints.
            short numBlocks = dis.readShort();
            context.blockCount = numBlocks;
            context.opcodes = new short[numBlocks];
            context.codes = new int[numBlocks][];
            context.strings = new String[numBlocks][];
            for (int i = 0; i < numBlocks; i++) {
                short type = dis.readShort();
                context.opcodes[i] = type;
                // A table value of -1 means the count is stored in the stream. The string count is
                // read before the int count. For example, with stringCounts[type] at -1 and
                // intCounts[type] at 2, one int string count follows the opcode, then the strings,
                // then exactly two ints.
                int nStrings = stringCounts[type];
                int nCodes = intCounts[type];
                if(nStrings==-1){
                    nStrings = dis.readInt();
                }
                context.strings[i] = new String[nStrings];
                if(nCodes==-1){
                    nCodes = dis.readInt();
                }
                context.codes[i] = new int[nCodes];
                // The arrays must already have their final sizes, because readArgs reads exactly
                // as many values as they hold.
                readArgs(context, i, dis);
            }
            // Each label is a name, a type byte and a short reference. Hashtable.put replaces an
            // entry with the same name, so a duplicate label keeps the last one read.
            short numLabels = dis.readShort();
            for (int i = 0; i < numLabels; i++) {
                String name = dis.readUTF();
                byte type = dis.readByte();
                short ref = dis.readShort();
                ScriptEntry se = new ScriptEntry(name, type, ref);
                context.labels.put(name, se);
            }
            // Choices in this first list are also written into GameData.cache, where they replace
            // any global with the same name. They are also added to localChoices.
            short numChoices = dis.readShort();
            for (int i = 0; i < numChoices; i++) {
                String label = dis.readUTF();
                int value = dis.readInt();
                Variable choice = new Variable(label, value);
                GameData.cache.put(label,choice);
                context.localChoices.addElement(choice);
            }
            // Choices in the second list go only to localChoices and never become globals.
            short numChoices2 = dis.readShort();
            for (int i = 0; i < numChoices2; i++) {
                Variable choice = new Variable(dis.readUTF(), dis.readInt());
                context.localChoices.addElement(choice);
            }
            dis.close();
            // A context is cached only after the whole file has been read.
            cache.put(s, context);
        } catch (IOException e) {
            // a missing or cut-short file runs as an empty script
            context.blockCount = 0;
            // blockCount 0 makes the first step see currentBlock at or past blockCount-1, which is
            // -1, so the empty script ends at once.
            try {
                if(dis!=null) dis.close();
            } catch (IOException e2) {
            }
        }
        // After an IOException, the context is returned empty and is not cached, so the next load
        // reads the file again.
        return context;
    }

    /**
     * Strings come before ints within a block, which matches the file layout.
     */
    private static void readArgs(ScriptContext context, int i, DataInputStream dis)throws IOException{
        for (int j = 0; j < context.strings[i].length; j++) {
            context.strings[i][j] = dis.readUTF();
        }
        for (int j = 0; j < context.codes[i].length; j++) {
            context.codes[i][j] = dis.readInt();
        }
    }

    /**
     * scriptsIdle stays true only if every running script is either waiting or finished during this
     * pass.
     */
    public final void runAll(){
        // Each step of a running script that is not waiting sets this back to false. It stays true
        // only when every script was idle in this pass.
        GameData.scriptsIdle = true;
        // step can remove the current script from scripts, which moves every later script down one
        // index, so that index is stepped again.
        for (int i = 0; i < scripts.size(); i++) {
            ScriptContext context = (ScriptContext) scripts.elementAt(i);
            step(context);
            // After a removal the loop revisits index i. For example, if the script at index 1 is
            // removed, the former index 2 script moves to index 1 and is stepped next.
            if(!scripts.contains(context)) i--;
        }
    }

    /**
     * Runs one block of one script. Once running is false the script is finished, so the next call
     * takes it out of scripts and clears its localChoices.
     */
    private void step(ScriptContext script){
        // A finished script is removed lazily on the first step after running turns false, so it
        // is never dispatched again.
        if(!script.running){
            scripts.removeElement(script);
            // load hands back the cached context, so a later start of the same file finds
            // localChoices empty.
            script.localChoices.removeAllElements();
            return;
        }
        // A waiting script does not make the pass count as busy.
        if(!script.waiting){
            GameData.scriptsIdle = false;
        }
        // The block at index blockCount-1 is never dispatched. Once currentBlock reaches it, the
        // script is marked finished and is removed on the following step.
        if(script.currentBlock>=script.blockCount-1){
            script.running = false;
            return;
        }
        script.running = true;
        // The delay drops by 50 on each step. A delay of 120 leaves 70, then 20. On the third step
        // it reaches -30, delaying is cleared, and the next block runs in that same step.
        if(script.delaying) {
            script.delay-=50;
            if(script.delay>=0) return;
            script.delaying = false;
        }
        // Unless skipGates is set by opcode 49, a block only runs when nothing is pending. That
        // means no dialog, choices or message box shown, the view has reached its target, no awaited
        // resource is playing, the last moved actor is at rest, and no scroll is left.
        if(!script.skipGates){
            // Opcodes 11, 9 and 15 raise these flags, and opcodes 12, 10 and 16 clear them.
            if(GameData.dialogShown || GameData.choicesShown || GameData.messageShown) return;

            // Opcode 72 writes the view fields directly. This check holds scripts until the view
            // rectangle equals the target on all four values.
            if(screen.viewX!=screen.targetX ||
                    screen.viewY!=screen.targetY ||
                    screen.viewW!=screen.targetW ||
                    screen.viewH!=screen.targetH){
                return;
            }

            // The awaited resource is dropped once it finishes, so later blocks stop checking it.
            if(resource!=null && !resource.isFinished()){
                return;
            }else{
                resource = null;
            }
            // dx and dy are set by opcodes 6 and 8, and opcode 46 starts a moveTo. All three hold
            // the script until the actor settles.
            if(gameObject!=null && (gameObject.dx!=0 || gameObject.dy!=0 || gameObject.isMoving())) return;

            // scrollDistanceX and scrollDistanceY hold the scroll distance still to cover on each axis. Each step
            // moves at most 10 units per axis and returns, so a distance of 25 takes three steps
            // (10, 10, 5). The counters always run down to zero, even when the scroll position is
            // clamped at the map edge.
            if(GameData.scrollDistanceX!=0 ||
                    GameData.scrollDistanceY!=0){
                // Each pass moves one unit at a time up to ten times per axis. Every unit is taken
                // off the counter even when the scroll position does not change.
                Display2 d = screen.game.display;
                for (int i = 0; i < 10; i++) {
                    if(GameData.scrollDistanceX>0){
                        GameData.scrollDistanceX--;
                        // The horizontal scroll stays within 0 and maxScrollX minus the screen
                        // width. The vertical scroll below follows the same rule.
                        if(d.scrollX<d.maxScrollX-GameData.screenWidth) d.scrollX++;
                    }else if(GameData.scrollDistanceX<0){
                        GameData.scrollDistanceX++;
                        if(d.scrollX>0) d.scrollX--;
                    }
                    if(GameData.scrollDistanceY>0){
                        GameData.scrollDistanceY--;
                        if(d.scrollY<d.maxScrollY-GameData.screenHeight) d.scrollY++;
                    }else if(GameData.scrollDistanceY<0){
                        GameData.scrollDistanceY++;
                        if(d.scrollY>0) d.scrollY--;
                    }
                }
                d.redrawRequired = true;
                d.cameraDirty = false;
                // Returning here means no block is dispatched until both counters reach zero.
                return;
            }
        }
        // Any opcode without a case falls to the default, which does nothing but still advances
        // currentBlock.
        int op = script.opcodes[script.currentBlock];
        switch (op){
            case 74:{
                // Stops and dequeues every queued sound whose name matches this block's first
                // string.
                stopSound(script);
                break;
            }
            case 68:{
                int textSpeed = script.resolveValue(0);
                int soundVolume = script.resolveValue(1);
                Engine.textSpeed = textSpeed;
                // The cast keeps only the low 8 bits, so a volume of 200 becomes -56.
                Engine.soundVolume = (byte) soundVolume;
                break;
            }
            case 34:{
                int e = script.resolveValue(0);
                // Passes the resolved value to applyState. Opcode 33 passes -1 instead.
                ScriptCommands.applyState(screen, e);
                break;
            }
            case 72:{
                int x = script.resolveValue(0);
                // These writes can open or close the view gate, which compares the view fields to
                // targetX, targetY, targetW and targetH.
                screen.viewX = x;
                screen.viewY = script.resolveValue(1);
                screen.viewW = script.resolveValue(2);
                screen.viewH = script.resolveValue(3);
                break;
            }
            case 22:{
                int x = script.resolveValue(0);
                screen.openScreen(x, -1);
                break;
            }
            case 70:{
                boolean x = script.isFlagSet(0);
                screen.game.display.cameraLocked = x;
                break;
            }
            //gán tạm biến đếm cho trường hợp
            case 60:{
                // The label and the value use separate argument lists, the strings and the ints,
                // each read at index 0. The variable lives in script.choices, not in the global
                // cache.
                String label = script.getString(0);
                int value = script.resolveValue(0);
                Variable var;
                if((var = script.findChoice(label))!=null){
                    var.setValue(value);
                }else{
                    var = new Variable(label, value);
                    script.choices.addElement(var);
                }
                break;
            }
            case 12:{
                // Releases the message gate that opcode 11 raised.
                GameData.messageShown = false;
                break;
            }
            case 48:{
                int a = script.resolveValue(0);
                // Opcode 48 passes one resolved value to setMapIndex, and opcode 50 passes three
                // to enterMap.
                screen.game.setMapIndex(a);
                break;
            }
            case 50:{
                int a = script.resolveValue(0);
                int b = script.resolveValue(1);
                int c = script.resolveValue(2);
                screen.game.enterMap(a, b, c);
                break;
            }
            case 13:{
                int k = script.resolveValue(0);
                script.delaying = true;
                // The delay is in the same units as the 50 taken off on each step.
                script.delay = k;
                break;
            }
            case 14:{
            	int j = script.resolveValue(0);
				// For example, j = 7 stores 6, and the increment after the switch makes block 7
				// the next one dispatched.
				script.currentBlock = j-1;
            	break;
            }
			case 15:{
        		showChoices(script);
        		break;
        	}
        	case 16:{
        		GameData.choicesShown = false;
        		break;
        	}
            case 11: {
                String src = script.getString(0);
                // An empty source keeps whatever messageBox was set before.
                if(!src.equals("")) screen.messageBox = new Resource("/"+src);
                String txt = script.getString(1);
                // The text width is the screen width minus the margin on both sides. For example,
                // a width of 240 with a margin of 8 gives 224.
                ScriptCommands.showMessage(script, txt, GameData.screenWidth-(Engine.margin<<1));
                // messageShown holds the script at the gate until opcode 12 or other code clears it.
                GameData.messageShown = true;
                GameData.stageIndex = 20;
                GameData.stageCount = GameData.screenHeight;
                break;
            }
            case 27:{
                String title = script.getString(0);
                int x = script.resolveValue(0);
                int y = script.resolveValue(1);
                ScriptCommands.showText(screen, title, x, y);
                break;
            }
            case 33:{
                ScriptCommands.applyState(screen, -1);
                break;
            }
            case 59: {
                String src = script.getString(0);
                if(src.equals("A10")){
                    break;
                }
                String name = script.getString(1);
                int type = script.resolveValue(0);
                int channel = script.resolveValue(1);
                int loopStart = script.resolveValue(2);
                int loopEnd = script.resolveValue(3);
                // The int arguments are type, channel, loop start, loop end and the wait flag. A
                // nonzero wait flag makes the gate hold until this sound's resource finishes.
                boolean waitForFinish = script.resolveValue(4)!=0;
                Resource res = new Resource("/"+src);
                Sound s = new Sound(res,channel, loopStart, loopEnd, type);
                s.name = name;
                if(waitForFinish) resource = s.resource;
                // Queued sounds keep the name from the second string, which is the name opcode 74
                // matches when stopping them.
                GameData.messageQueue.addElement(s);
                break;
            }
            case 67: {
                // Removes a global by name. Later lookups of that name miss until something
                // creates it again.
                GameData.cache.remove(
                        script.getString(0));
                break;
            }
            case 1: {
                String label = script.getString(0);
                int target = script.resolveValue(0);
                int blockID = script.resolveValue(1);
                Variable var;
                Item item;
                JobTemplate job;
                // Jumps when the value differs from the target. The label is looked up as a
                // variable first, then as an item by its count, then as a job by its status. A
                // label that matches none of these always jumps. For example, a value of 3 with
                // target 5 and block 10 makes block 10 the next one run.
                if((var = ScriptCommands.findVariable(script, label))!=null){
                    if(var.getValue()!=target){
                        script.currentBlock = blockID-1;
                    }
                }else if((item = ScriptCommands.findItem(label))!=null){
                    if(item.getCount()!=target){
                        script.currentBlock = blockID-1;
                    }
                }else if((job = ScriptCommands.findJobByName(label))!=null){
                    if(job.status!=target){
                        script.currentBlock = blockID-1;
                    }
                }else {
                    script.currentBlock = blockID-1;
                }
                break;
            }
            case 73: {
                String label = script.getString(0);
                int target = script.resolveValue(0);
                int blockID = script.resolveValue(1);
                Variable var;
                Item item;
                JobTemplate job;
                // The same lookup order as opcode 1, but this jumps on equality. An unknown label
                // still jumps.
                if((var = ScriptCommands.findVariable(script, label))!=null){
                    if(var.getValue()==target){
                        script.currentBlock = blockID-1;
                    }
                }else if((item = ScriptCommands.findItem(label))!=null){
                    if(item.getCount()==target){
                        script.currentBlock = blockID-1;
                    }
                }else if((job = ScriptCommands.findJobByName(label))!=null){
                    if(job.status==target){
                        script.currentBlock = blockID-1;
                    }
                }else {
                    script.currentBlock = blockID-1;
                }
                break;
            }
            case 0: {
                String label = script.getString(0);
                int value = script.resolveValue(0);
                Variable var;
                // An existing variable, local or global, is updated in place. A missing one is
                // created as a global.
                if((var = ScriptCommands.findVariable(script, label))==null){
                    var = new Variable(label, value);
                    GameData.cache.put(label,var);
                }else{
                    var.setValue(value);
                }
                break;
            }
            case 4: {
                // All strings of the block are taken raw. The first is the name of the value to
                // assign and the rest are tokens in postfix order.
                String[] tokens = script.strings[script.currentBlock];
                Stack operands = new Stack();
                ValueHolder holder = ScriptCommands.findValueHolder(script, tokens[0]);
                // the tokens after the target form a postfix expression
                for (int i = 1; i < tokens.length; i++) {
                    String token = tokens[i];
                    // For example, the tokens gold, gold, 5, +, 2, * set gold to (gold+5)*2.
                    // Operands stay strings until an operator evaluates them.
                    if(token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/")){
                        // Right is popped before left, so the tokens 10, 3, - give 7.
                        int right = evalValue(script, (String) operands.pop());
                        int left = evalValue(script, (String) operands.pop());
                        int result = token.equals("+") ? left + right
                                : token.equals("-") ? left - right : token.equals("*") ? left * right : left / right;
                        // Results are pushed back as decimal strings. A negative result such as
                        // "-3" is still parsed as a number because evalValue accepts a leading
                        // minus.
                        operands.push(new Integer(result).toString());
                    }else{
                        operands.push(token);
                    }
                }
                // With no operators the single token is the result. For example, the tokens x, 7
                // set x to 7.
                holder.setValue(evalValue(script, (String) operands.pop()));
                break;
            }
            case 20:{
                int value = script.resolveValue(0);
                JobTemplate v = ScriptCommands.findJob(value);
                // For this one job name, while PurchaseMenu.purchased is false, the view is reset
                // to the full view size and screen 9 is opened.
                if(v.name.equals("Gửi bánh") && !PurchaseMenu.purchased){
                    screen.viewX = 0;
                    screen.viewY = 0;
                    screen.viewW = GameData.viewWidth;
                    screen.viewH = GameData.viewHeight;
                    Engine.instance.openScreen(9, -1);
                }
                // Only a job with status 0 moves to 1. Opcode 21 sets 2 and opcode 47 sets 3
                // whatever the earlier status was, and the compare opcodes read these values.
                if(v.status==0){
                    v.status = 1;
                    if(v.notify!=0) GameData.events.addElement(new Message("Nhận nhiệm vụ:"+v.name));
                }
                break;
            }
            case 21:{
                int value = script.resolveValue(0);
                JobTemplate v;
                if( (v = ScriptCommands.findJob(value))!=null){
                    v.status = 2;
                    // Completion also resets the job's tracker. A job that findJob does not find
                    // is ignored.
                    if(v.notify!=0) GameData.events.addElement(new Message("Nhiệm vụ"+v.name+"Hoàn thành"));
                    v.tracker.reset();
                }
                break;
            }
            case 47:{
                int value = script.resolveValue(0);
                JobTemplate v = null;
                if( (v = ScriptCommands.findJob(value))!=null){
                    v.status = 3;
                    if(v.notify!=0) GameData.events.addElement(new Message("Từ bỏ nhiệm vụ:"+v.name));
                }
                break;
            }
            case 2: {
                String label = script.getString(0);
                int target = script.resolveValue(0);
                int blockID = script.resolveValue(1);
                Variable var;
                Item item;
                JobTemplate job;
                if((var = ScriptCommands.findVariable(script,label))!=null){
                    // Jumps when the value is less than or equal to the target. It uses the same
                    // lookup order as opcode 1, and an unknown label jumps.
                    if(var.getValue()<=target){
                        script.currentBlock = blockID-1;
                    }
                }else if((item = ScriptCommands.findItem(label))!=null){
                    if(item.getCount()<=target){
                        script.currentBlock = blockID-1;
                    }
                }else if((job = ScriptCommands.findJobByName(label))!=null){
                    if(job.status<=target){
                        script.currentBlock = blockID-1;
                    }
                }else {
                    script.currentBlock = blockID-1;
                }
                break;
            }
            case 3: {
                String label = script.getString(0);
                int target = script.resolveValue(0);
                int blockID = script.resolveValue(1);
                Variable var;
                Item item;
                JobTemplate job;
                if((var = ScriptCommands.findVariable(script, label))!=null){
                    // Jumps when the value is greater than or equal to the target. An unknown
                    // label jumps here too.
                    if(var.getValue()>=target){
                        script.currentBlock = blockID-1;
                    }
                }else if((item = ScriptCommands.findItem(label))!=null){
                    if(item.getCount()>=target){
                        script.currentBlock = blockID-1;
                    }
                }else if((job = ScriptCommands.findJobByName(label))!=null){
                    if(job.status>=target){
                        script.currentBlock = blockID-1;
                    }
                }else {
                    script.currentBlock = blockID-1;
                }
                break;
            }
            case 61: {
            	String label = script.getString(0);
            	int val;
            	try {
            		// Integer.parseInt accepts a leading minus, so "-4" pushes -4. Any other
            		// non-numeric text falls back to a variable lookup.
            		val = Integer.parseInt(label);
            	} catch (Exception e) {
            		// a name that no variable holds pushes 0
            		Variable var = ScriptCommands.findVariable(script, label);
            		val = var == null ? 0 : var.getValue();
            	}
            	stack.push(new Integer(val));
            	break;
            }
            case 62: {
                String target = script.getString(0);
                // Takes the value pushed most recently by opcode 61 and stores it under the given
                // name in both choices and localChoices.
                int value = ((Integer)stack.pop()).intValue();
                Variable choice = new Variable(target, value);
                script.choices.addElement(choice);
                script.localChoices.addElement(choice);
                break;
            }
            case 63: {
            	// When the shared stack is empty, the script ends instead of returning to a block.
            	if(stack.isEmpty()) {
            	script.running=false;
            	break;
            	}
            	// Restores the choices that opcode 66 saved, then jumps. The top of the stack must
            	// be the block index to return to.
            	script.popChoices();
                int blockID = ((Integer)stack.pop()).intValue();
                script.currentBlock = blockID-1;
                break;
            }
            case 64:{
                // Does nothing unless the script's owner is a PlayerObject. Index 1 reads hp,
                // index 2 reads mp and any other index reads getStat.
                if(( script.owner instanceof PlayerObject)){
                    int index = script.resolveValue(0);
                    String target = script.getString(0);
                    int val;
                    if(index==1){
                        val = ((PlayerObject) script.owner).hp;
                    }else if(index==2){
                        val = ((PlayerObject) script.owner).mp;
                    }else{
                        val = ((PlayerObject) script.owner).getStat(index);
                    }
                    Variable var = ScriptCommands.getOrCreateVariable(script, target);
                    var.setValue(val);
                }
                break;
            }
            case 65:{
                int index = script.resolveValue(0);
                String target = script.getString(0);
                // Always reads from GameData.player, whoever owns the script.
                int val = GameData.player.getStat(index);
                Variable choice = ScriptCommands.getOrCreateVariable(script, target);
                choice.setValue(val);
                break;
            }
            case 66: {
            	// Saves the choices, which opcode 63 later restores.
            	script.pushChoices();
            	break;
            }
			case 10: {
                // Releases the dialog gate that opcode 9 raised.
                GameData.dialogShown = false;
                break;
            }
            case 46: {
                int i = script.resolveValue(0);
                gameObject = screen.game.display.actors.findActor(i);

                int x = script.resolveValue(1);
                // Script coordinates are shifted by half the view size. For example, with a view
                // width of 176, an x of 100 becomes 188.
                x+=(Display2.getViewWidth()>>1);
                int y = script.resolveValue(2);
                y+=(Display2.getViewHeight()>>1);

                if(gameObject instanceof PlayerObject){
                    ((PlayerObject) gameObject).setFrame(0);
                }
                // The moved actor becomes gameObject, so the next block waits until the move is
                // done.
                gameObject.moveTo(x, y);
                break;
            }
            case 30:{
                String target = script.getString(0);
                int a = script.resolveValue(0);
                int b = script.resolveValue(1);
                Variable var;
                // A missing name is created as a global before the random value is stored.
                if((var = ScriptCommands.findVariable(script, target))==null) {
                    var = new Variable(target,0);
                    GameData.cache.put(target,var);
                }
                var.setValue(Random.randomBetween(a, b));
                break;
            }
            case 23: {
                // These arguments are read from codes without going through resolveValue, so they
                // are used exactly as stored in the file. The created actor starts inactive.
                int x = script.codes[script.currentBlock][0];
                int y = script.codes[script.currentBlock][1];
                int idx = script.codes[script.currentBlock][2];
                Actor a = ScriptCommands.createActor(screen.game, x, y, idx);
                a.active = false;
                break;
            }
            case 24: {
                spawnMonster(script);
                break;
            }
            case 26: {
                Display2 d = screen.game.display;
                // Shifts the resolved target by half the screen size plus half the view size,
                // since >> binds looser than +, and by the current scroll. For example, a target
                // of 500 with widths 240 and 176 and scrollX 100 gives 500-208-100 = 192.
                GameData.scrollDistanceX = script.resolveValue(0) - (GameData.screenWidth + Display2.getViewWidth() >> 1) - d.scrollX;
                GameData.scrollDistanceY = script.resolveValue(1) - (GameData.screenHeight + Display2.getViewHeight() >> 1) - d.scrollY;
                break;
            }
            case 31: {
                script.resolveValue(0);
                break;
            }
            case 32: {
                script.resolveValue(0);
                break;
            }
            case 28:{
                int i = script.resolveValue(0);
                // Looking up the actor also makes it gameObject for the movement gate.
                gameObject = screen.game.display.actors.findActor(i);
                int v = script.resolveValue(1);
                gameObject.speed = v;
                break;
            }
            case 36:{
                Engine.closeMenu();
                break;
            }
            case 37:{
                openShop(script);
                break;
            }
            case 40:{
                String src = script.getString(0);
                int a = script.resolveValue(0);
                // The old menu is closed and released before the new one is built and opened from
                // the string source and the int argument.
                screen.menu.close();
                screen.menu.release();
                screen.menu = null;
                screen.menu = new Menu(src, a);
                screen.menu.open();
                break;
            }
            case 41:{
                if(screen.menu!=null) screen.menu.close();
                break;
            }
            case 43:{
                // Stores the camera target and marks the camera dirty on the display.
                GameData.cameraTarget = script.resolveValue(0);
                screen.game.display.cameraDirty = true;
                break;
            }
            case 45:{
                int a = script.resolveValue(0);
                // refreshView runs only after the new state is set.
                screen.setState(a);
                screen.refreshView();
                break;
            }
            case 38:{
                String src = script.getString(0);
                int x = script.resolveValue(0);
                int y = script.resolveValue(1);
                int frame = script.resolveValue(2);
                int id = script.resolveValue(3);
                int stageID = script.resolveValue(4);
                // The ints are x, y, frame, id, stage id and the wait flag. A nonzero wait flag
                // makes the gate hold on the NPC's resource.
                boolean shouldWait = script.resolveValue(5)!=0;
                Npc n = new Npc(src, stageID, x);
                n.setPosition(y, frame);
                if(shouldWait) resource = n.resource;
                screen.game.display.addNpc(n, id);
                break;
            }
            case 39:{
                int layerType = script.resolveValue(0);
                int index = script.resolveValue(1);
                boolean visible = script.resolveValue(2)!=0;
                // Layer type 0 is the lower layer, 1 the middle and 2 the upper. Any other type is
                // ignored.
                switch (layerType){
                    case 0:
                        screen.game.display.lowerObjects[index].value = visible;
                        break;
                    case 1:
                        screen.game.display.middleObjects[index].value = visible;
                        break;
                    case 2:
                        screen.game.display.upperObjects[index].value = visible;
                        break;
                    default:break;
                }
                break;
            }
            case 49:{
                boolean flag = script.resolveValue(0)!=0;
                // One flag sets both fields. While it is nonzero, blocks run back to back in a
                // single step and skip every gate, until a later block of this opcode passes 0.
                script.loopEnabled = flag;
                // Setting skipGates also skips every waiting gate at the top of step.
                script.skipGates = flag;
                break;
            }
            case 52:{
                // Returns before the increment and before the loop call. The next step removes the
                // script.
                script.running = false;
                return;
            }
            case 54:{
                // Sets ui.screen to 16 before opening screen 1. Opcode 56 does the same with 13.
                screen.ui.screen = 16;
                screen.openScreen(1, -1);
                break;
            }
            case 56:{
                screen.ui.screen = 13;
                screen.openScreen(1, -1);
                break;
            }
            case 57:{
                int p1 = script.resolveValue(0);
                int p2 = script.resolveValue(1);
                int p3 = script.resolveValue(2);
                int p4 = script.resolveValue(3);
                int p5 = script.resolveValue(4);
                int p6 = script.resolveValue(5);
                int p7 = script.resolveValue(6);
                int p8 = script.resolveValue(7);
                int p9 = script.resolveValue(8);
                boolean flag1 = script.resolveValue(9)!=0;
                boolean flag2 = script.resolveValue(10)!=0;
                String src = script.getString(0);
                Resource res = new Resource("/"+src);
                // Eleven int arguments are read: nine values followed by two flags, plus one
                // string resource.
                screen.game.effects.add(new Effect(p1, p2, p3, p4, p5, p6, p7, p8, p9, flag1, flag2, res, 0), true);
                break;
            }
            case 58:{
                boolean enabled = script.resolveValue(0)!=0;
                screen.setControlEnabled(enabled);
                break;
            }
            case 5: {
                int target = script.resolveValue(0);
                gameObject = screen.game.display.actors.findActor(target);
                target = script.resolveValue(1);
                target+=(Display2.getViewWidth()>>1);
                // Places the actor at once, with the same half-view offset as opcode 46, and marks
                // the actor list dirty.
                gameObject.x = target;
                target = script.resolveValue(2);
                target+=(Display2.getViewHeight()>>1);
                gameObject.y = target;
                screen.game.display.actorsDirty = true;
                break;
            }
            case 8: {
                int target = script.resolveValue(0);
                gameObject = screen.game.display.actors.findActor(target);
                target = script.resolveValue(1);
                target+=(Display2.getViewWidth()>>1);
                int a = target;
                target = script.resolveValue(2);
                target+=(Display2.getViewHeight()>>1);
                int b = target;
                // Turns the destination into a delta from the actor's current position. For
                // example, an actor at x 300 with a target of 100 and view width 176 gets dx =
                // 188-300 = -112.
                target = a-gameObject.x;
                int delta2 = b-gameObject.y;
                gameObject.dx = target;
                gameObject.dy = delta2;
                break;
            }
            case 44:{
                int a = script.resolveValue(0);
                int b = script.resolveValue(1);
                // A layer of -1 or lower changes nothing, and an actor id that finds nothing is
                // ignored.
                if(b>-1){
                    GameObject obj;
                    if((obj = screen.game.display.actors.findActor(a))!=null){
                        obj.layerSet = true;
                        obj.layer = b;
                    }
                }
                break;
            }
            case 6:{
                int a = script.resolveValue(0);
                gameObject = screen.game.display.actors.findActor(a);
                int dx = script.resolveValue(1);
                int dy = script.resolveValue(2);
                // The deltas are stored as given, not as a destination, and they hold the movement
                // gate until they reach zero.
                gameObject.dx = dx;
                gameObject.dy = dy;
                break;
            }
            case 7:{
                int a = script.resolveValue(0);
                gameObject = screen.game.display.actors.findActor(a);
                int dir = script.resolveValue(1);
                gameObject.setDirection(dir);
                break;
            }
            case 53:{
                int a = script.resolveValue(0);
                int anim = script.resolveValue(1);
                // Unlike the other actor opcodes, this does not set gameObject, so the movement
                // gate is unaffected.
                screen.game.display.actors.findActor(a).setAnimation(anim);
                break;
            }
            case 17:{
                String message = script.getString(0);
                String target = script.getString(1);
                String delta2 = script.getString(2);
                ScriptCommands.showMessage(script, message, GameData.screenWidth-(Engine.margin<<1));
                // The second and third strings become the status text and the title.
                GameData.statusText = target;
                GameData.title = delta2;
                GameData.statusShown = true;
                Engine.textDelay = 0;
                break;
            }
            case 18:
			{
                // Clears the status display that opcode 17 raised.
                GameData.statusShown = false;
                break;
            }
            case 19:{
                waitForInput(script);
                break;
            }
        	case 42:{
        		int i = script.resolveValue(0);
        		boolean visiable = script.resolveValue(1)!=0;
        		Flag f = screen.game.display.actors.findActor(i);
        		// An id that finds no actor is skipped.
        		if(f!=null) {
        			f.value = visiable;
        		}
        		break;
        	}
        	case 69:{
        		int i = script.resolveValue(0);
        		// The strings are parsed as hexadecimal, so "FF0000" gives 16711680.
        		int c1 = Integer.parseInt(script.getString(0), 16);
				int c2 = Integer.parseInt(script.getString(1), 16);
				ScriptCommands.setColor(i, c1);
				break;
			}
            case 9: {
			    String text = script.getString(0);
                int imageIndex = script.resolveValue( 0);
                int flags = script.resolveValue(1);
                // The text always starts with "D". When a speaker index is given, the item title
                // and a full-width colon come next. For example, a speaker titled "Guard" saying
                // "Halt" gives "DGuard：Halt".
                String name = "D"+ (imageIndex>-1 ? GameData.itemTemplates[imageIndex].title +"：" : "")+text;
                // dialogType is 1 unless speaker index 0 has a portrait resource.
                Engine.dialogType = 1;
                if(imageIndex>-1) {
                    String resource;
                    // An empty resource name means no portrait. In every branch the previous
                    // dialogImage is disposed before the text is shown.
                    if((resource = GameData.itemTemplates[imageIndex].resourceName).equals("")) {

                        if(Engine.dialogImage!=null){
                            Engine.dialogImage.dispose();
                            Engine.dialogImage = null;
                        }

					     ScriptCommands.showMessage(script, name, GameData.screenWidth-(Engine.margin<<1));
                    } else {
                        if(Engine.dialogImage!=null){
                            Engine.dialogImage.dispose();
                            Engine.dialogImage = null;
                        }
                        Engine.dialogImage = new Resource("/"+resource);
                        // The second int argument is passed to setAction along with 1.
                        Engine.dialogImage.setAction(flags, 1);
                        if(imageIndex == 0) Engine.dialogType = 0;
						ScriptCommands.showMessage(script, name, GameData.screenWidth-(Engine.margin<<1));
                    }
                } else {
                    // -1 names no speaker: the text shows with no name and no portrait
                    if(Engine.dialogImage!=null){
                        Engine.dialogImage.dispose();
                        Engine.dialogImage = null;
                    }
                    ScriptCommands.showMessage(script, name, GameData.screenWidth-(Engine.margin<<1));
                }
			    // dialogShown holds the script at the gate until opcode 10 or other code clears it.
			    GameData.dialogShown = true;
                // The text delay is reset and input is cleared every time a dialog opens.
                Engine.textDelay = 0;
                Engine.clearInput();
                break;
            }
            case 35:{
            	String a = script.getString(0);
            	boolean b = script.resolveValue(0)!=0;
            	// Queues an event built from the string and the flag.
            	GameData.events.addElement(new Message2(a, b));
            	break;
            }
            default:break;
        }
        // Every jump above stores its target minus one so that this increment lands on the target.
        script.currentBlock++;

        if(script.loopEnabled){
            // Each chained block adds a nested call. The gates still apply unless skipGates is
            // set.
            step(script);
        }
    }

    /**
     * Casts every queued element to SoundEntry. After a removal the index steps back, so the
     * element that moved into that slot is also checked and two adjacent matches both stop.
     */
    private static void stopSound(ScriptContext script) {
        String name = script.getString(0);
        for (int i = 0; i < GameData.messageQueue.size(); i++) {
            SoundEntry entry = (SoundEntry) GameData.messageQueue.elementAt(i);
            if(name.equals(entry.name)){
                entry.stop();
                GameData.messageQueue.removeElementAt(i--);
            }
        }
    }

    /**
     * The first int chooses the catalog and the remaining ints are indices into it. For example,
     * the ints 2, 4, 7 list consumables 4 and 7.
     */
    private void openShop(ScriptContext script) {
        int blockIndex = script.currentBlock;
        int index = script.resolveValue(0);
        // The array is one shorter than the block's int arguments, because the first int is the
        // catalog selector.
        int[] args = new int[script.codes[blockIndex].length-1];
        for (int i = 0; i < args.length; i++) {
            args[i] = script.resolveValue(i+1);
        }
        Item[] objs = new Item[args.length];
        switch (index){
            case 0:{
                for (int i = 0; i < args.length; i++) {
                    objs[i] = GameData.weaponTemplates[args[i]];
                }
                break;
            }
            case 1:{
                for (int i = 0; i < args.length; i++) {
                    objs[i] = GameData.heroes[args[i]];
                }
                break;
            }
            case 2:{
                for (int i = 0; i < args.length; i++) {
                    objs[i] = GameData.consumables[args[i]];
                }
                break;
            }
            case 3:{
                for (int i = 0; i < args.length; i++) {
                    objs[i] = GameData.shopItems[args[i]];
                }
                break;
            }
            // For any other catalog value, objs stays full of nulls.
            default:break;
        }
        // The shop screen is opened before its items are assigned. Catalogs 0 and 1 use mode 11,
        // catalog 2 uses mode 2, and catalog 3 sets no mode.
        screen.openScreen(5, -1);
        ShopScreen s2 = screen.shopScreen;
        s2.items = objs;
        switch (index) {
            case 0:
            case 1:
                s2.setMode(11);
                break;
            case 2:
                s2.setMode(2);
                break;
        }
    }

    /**
     * Resolves one expression token. A token whose first character is a digit or a minus sign
     * (a negative result pushed by an operator) is parsed as a decimal literal. Any other token is looked up as a variable, then as an item, and gives 0
     * when neither matches.
     */
    private static int evalValue(ScriptContext script, String str) {
        Variable var;
        Item item;
        // Only the first character decides whether the token is a literal.
        if(Character.isDigit(str.charAt(0)) || str.charAt(0) == '-'){
            return Integer.parseInt(str);
        }else if((var = ScriptCommands.findVariable(script, str))!=null){
            return var.getValue();
        }else if((item = ScriptCommands.findItem(str))!=null){
            return item.getCount();
        }
        return 0;
    }

    private void spawnMonster(ScriptContext script) {
        int id = script.resolveValue(0);
        int a = script.resolveValue(1);
        int b = script.resolveValue(2);
        int c = script.resolveValue(3);
        int d = script.resolveValue(4);
        // When either coordinate is -1, both are drawn again until the cell is passable. The grid
        // is indexed row first, as [b][a], and each value is taken modulo half the map size.
        if(a==-1 || b==-1){
            do{
                a = Random.randomInt()%(screen.game.display.mapWidth>>1);
                b = Random.randomInt()%(screen.game.display.mapHeight>>1);
            }while(screen.game.display.passable[b][a]==false);
        }
        String src = script.getString(0);
        boolean b1 = script.resolveValue(5)!=0;
        int f = script.resolveValue(6);
        boolean b2 = script.resolveValue(7)!=0;
        // The string source and the remaining arguments are passed on in a different order from
        // the one in which they were read.
        ScriptCommands.spawnMonster(screen.game.display,
                a, b, c, d, id, b1, src, f, b2);
    }

    /**
     * Waits for the chosenOption value that input sets. With no arguments, any nonzero value is
     * accepted. Otherwise the value must equal one of the listed values. The accepted value is
     * stored in the global variable named ChoiceLabels.labels[0], and chosenOption is reset to 0.
     */
    private static void waitForInput(ScriptContext script) {
        int len = script.codes[script.currentBlock].length;
        boolean haveIndex = false;
        // Set on every pass until an option is accepted, and cleared only after acceptance.
        GameData.waitingForInput = true;
        if(len==0){
            if(GameData.chosenOption!=0){
                int c = GameData.chosenOption;
                Variable choice;
                if((choice = ScriptCommands.findVariable(script, ChoiceLabels.labels[0]))==null){
                    choice = new Variable(ChoiceLabels.labels[0], c);
                }else{
                    choice.setValue(c);
                }
                // The accepted choice is stored in the global cache under the label name,
                // replacing any global with that name.
                GameData.cache.put(ChoiceLabels.labels[0], choice);
                GameData.waitingForInput = false;
                GameData.chosenOption = 0;
                return;
            }else{
                // Undoes the coming increment so this block runs again on the next step.
                script.currentBlock--;
            }
            return;
        }
        int[] arr = new int[len];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = script.resolveValue(i);
        }
        for (int i = 0; i < arr.length; i++) {
            // For example, with the list 1, 3, an option of 2 makes the block repeat, while 3 is
            // stored and accepted.
            if(GameData.chosenOption==arr[i]){
                haveIndex = true;
            }
        }
        if(!haveIndex){
            // No match repeats the block. chosenOption is kept, so a later pass checks it again.
            script.currentBlock--;
            return;
        }
        int c = GameData.chosenOption;
        Variable choice;
        if((choice = ScriptCommands.findVariable(script,ChoiceLabels.labels[0]))==null){
            choice = new Variable(ChoiceLabels.labels[0], c);
        }else{
            choice.setValue(c);
        }
        GameData.cache.put(ChoiceLabels.labels[0], choice);
        GameData.waitingForInput = false;
        GameData.chosenOption = 0;
    }
    
    /**
     * The first string is the title and every later string is an option, so a block with n strings
     * offers n-1 options. The choicesShown flag blocks the script until opcode 16 or other code clears
     * it.
     */
    private static void showChoices(ScriptContext script) {
        String title = script.getString(0);
        // A block with only a title string gives an empty options array.
        String[] choices = new String[script.strings[script.currentBlock].length-1];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = script.getString(i+1);
        }
        boolean b = true;
        // A 'D' is added only when the title's first character is not one of the prefix
        // characters. For example, "Pick one" becomes "DPick one".
        for (int i = 0; i < Characters.prefixChars.length; i++) {
            if(title.charAt(0)==Characters.prefixChars[i]){
                b = false;
                break;
            }
        }
        if(b) title = 'D'+title;
        // Choice text uses three quarters of the screen width minus both margins. For example, 240
        // with a margin of 8 gives 164.
        ScriptCommands.showMessage(script, title, (GameData.screenWidth>>2)*3-(Engine.margin<<1));
        GameData.options = choices;
        GameData.choicesShown = true;
    }
}
