/*
 * Owns the live world. setMapIndex or enterMap loads a stage and rebuilds the map, the actors and
 * the script; update advances one tick of energy, actors, shots, effects, cues and camera; paint
 * draws the map, then shots, effects and cues on top. pause stops only update, so painting goes
 * on, and so do the cue animations, which advance as they are drawn. attack and walk act for the
 * player between ticks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game world (Engine.game): the map view of the current stage with its actors, the
 * projectiles and effects in flight, and the script cues playing. The player is actor 0, the
 * stage's monsters are actors 100 and up.
 */
public final class Screen {
    public Display2 display;
    public ActorList effects;
    public ActorList projectiles;
    public StageData stage;
    private boolean paused;

    public Screen() {
        this.effects = new ActorList();
        this.projectiles = new ActorList();
    }

    /**
     * Goes to stage index, the player at the stage's start.
     */
    public final void setMapIndex(final int index) {
        final StageData next = GameData.loadStage(index);
        this.enter(next, next.startX, next.startY);
    }

    /**
     * Goes to stage index, the player at cell (x, y).
     */
    public final void enterMap(final int index, final int x, final int y) {
        this.enter(GameData.loadStage(index), x, y);
    }

    /**
     * Builds the stage's map, puts the player and the monsters on it, gives the player the stage's
     * stats and starts the stage's script.
     */
    private void enter(final StageData next, final int x, final int y) {
        final PlayerData player = GameData.player;
        this.stage = next;
        this.display = new Display2(next);
        // Shots and effects of the old stage are dropped before anything is placed.
        this.effects.removeAllElements();
        this.projectiles.removeAllElements();
        // The player stands in the middle of the cell: with a view width of 16, cell 3 gives 3 *
        // 16 + 8 = 56.
        player.x = x * Display2.getViewWidth() + (Display2.getViewWidth() >> 1);
        player.y = y * Display2.getViewHeight() + (Display2.getViewHeight() >> 1);
        player.dx = player.dy = 0;
        System.arraycopy(next.stats, 0, player.stats, 0, player.stats.length);
        player.maxHp = next.stats[1];
        // Speed is at least 1, so a stage speed stat of 0 still lets the player walk.
        player.speed = Math.max(1, next.stats[5]);
        this.display.actors.add(player, true);
        for (int i = 0; i < next.monsters.length; ++i) {
            final int[] entry = next.monsters[i];
            // Ids follow the stage's monster order: the third monster gets 102.
            ScriptCommands.createActor(this, entry[1], entry[2], entry[0]).id = 100 + i;
        }
        GameData.cameraTarget = 0;
        // The camera target goes back to the player, and the dirty flag makes the next update
        // scroll to it even if the view is locked.
        this.display.cameraDirty = true;
        // The script starts last, when the map, the player and the monsters are all in place.
        ScriptRunner.start(ScriptRunner.load(next.scriptPath, player, true));
    }

    /**
     * Walks the player one step; a wall cell stops it.
     */
    public final void walk(final int stepX, final int stepY, final int direction) {
        final PlayerData player = GameData.player;
        player.setDirection(direction);
        final int x = player.x + stepX * player.speed;
        final int y = player.y + stepY * player.speed;
        // Only the target point is tested, not the path. On a wall the player stays put but keeps
        // the new direction; with speed 3, a stepX of -1 moves x by -3.
        if (this.display.isPassable(x, y)) {
            player.x = x;
            player.y = y;
        }
    }

    /**
     * The player's attack, if its energy allows: each monster within its range (stat 6) loses a
     * random amount between stats 3 and 4.
     */
    public final void attack() {
        final PlayerData player = GameData.player;
        if (player.energy < PlayerData.ATTACK_COST) {
            return;
        }
        // Energy refills by one each tick in update, so once it is empty an attack is possible
        // only every ATTACK_COST ticks.
        player.energy -= PlayerData.ATTACK_COST;
        for (int i = 0; i < this.display.actors.size(); ++i) {
            final GameObject o = (GameObject) this.display.actors.elementAt(i);
            if (o instanceof Actor && ((Actor) o).getDistance(player) <= player.getStat(6)) {
                // Each monster in range rolls its own damage: stats of 5 and 9 give 5 to 9.
                o.hp -= Random.randomBetween(player.getStat(3), player.getStat(4));
            }
        }
    }

    /**
     * One tick: the player's energy fills, actors move and monsters fire, beaten monsters leave and
     * give their exp, shots fly, effects and cues run out, and the view follows its target unless it
     * is locked.
     */
    public final void update() {
        if (this.paused) {
            return;
        }
        final Display2 d = this.display;
        final PlayerData player = GameData.player;
        // Energy uses the hp cap as its limit.
        if (player.energy < player.maxHp) {
            ++player.energy;
        }
        // Walking backwards lets removeElementAt drop the current entry without skipping the next
        // one.
        for (int i = d.actors.size() - 1; i >= 0; --i) {
            final GameObject o = (GameObject) d.actors.elementAt(i);
            o.update(this);
            if (o instanceof Actor) {
                final Actor monster = (Actor) o;
                if (monster.hp <= 0) {
                    d.actors.removeElementAt(i);
                    // The exp counts once, because the monster leaves the list in the same step.
                    player.progress += monster.template.exp;
                }
                else if (monster.value) {
                    monster.fire(d);
                }
            }
        }
        for (int i = this.projectiles.size() - 1; i >= 0; --i) {
            final Projectile p = (Projectile) this.projectiles.elementAt(i);
            p.update(this);
            // A shot is removed on the tick it arrives, right after update has applied its hit.
            if (p.isOver()) {
                this.projectiles.removeElementAt(i);
            }
        }
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            final Effect e = (Effect) this.effects.elementAt(i);
            e.update(this);
            if (e.isOver()) {
                this.effects.removeElementAt(i);
            }
        }
        for (int i = GameData.messageQueue.size() - 1; i >= 0; --i) {
            // Cue resources advance only when paint draws them, so a cue leaves here only after
            // paint has played it out.
            if (((Sound) GameData.messageQueue.elementAt(i)).resource.isFinished()) {
                GameData.messageQueue.removeElementAt(i);
            }
        }
        if (!d.cameraLocked || d.cameraDirty) {
            // If the target id is gone, for instance a removed monster, the camera falls back to
            // the player.
            GameObject target = d.actors.findActor(GameData.cameraTarget);
            if (target == null) {
                target = player;
            }
            // The view is centred on the target and clamped to the map: with a screen width of 240
            // and a maxScrollX of 640, a target at 600 scrolls to 400 and one at 50 scrolls to 0.
            d.scrollX = Math.max(0, Math.min(target.x - (GameData.screenWidth >> 1), d.maxScrollX - GameData.screenWidth));
            d.scrollY = Math.max(0, Math.min(target.y - (GameData.screenHeight >> 1), d.maxScrollY - GameData.screenHeight));
            d.cameraDirty = false;
        }
    }

    public final void paint(final Graphics g) {
        final Display2 d = this.display;
        d.paint(g);
        for (int i = 0; i < this.projectiles.size(); ++i) {
            ((GameObject) this.projectiles.elementAt(i)).drawAt(g, d.scrollX, d.scrollY);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Effect e = (Effect) this.effects.elementAt(i);
            // Waiting effects are skipped; screen effects are drawn with no scroll offset, so they
            // stay fixed on the screen.
            if (!e.isWaiting()) {
                e.drawAt(g, e.screen ? 0 : d.scrollX, e.screen ? 0 : d.scrollY);
            }
        }
        // Cues are drawn centred on the screen, and each draw advances their animation.
        for (int i = 0; i < GameData.messageQueue.size(); ++i) {
            ((Sound) GameData.messageQueue.elementAt(i)).resource.draw(g, GameData.screenWidth >> 1,
                    GameData.screenHeight >> 1);
        }
    }

    public final void pause() {
        this.paused = true;
    }

    public final void resume() {
        this.paused = false;
    }

    /**
     * Shows the world again once a purchase that interrupted it is paid.
     */
    public final void reload() {
        Engine.instance.switchScreen(-1);
    }
}
