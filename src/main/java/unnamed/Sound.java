/*
 * A cue starts entirely in the constructor. It first stops every queued cue on the same channel,
 * then arms its resource's first action with a repeat count and loop range, then tries a short
 * tone. The constructor does not add the new cue to GameData.messageQueue.
 */
package unnamed;

import javax.microedition.media.Manager;

/**
 * A cue that a script plays (opcode 59): its resource's first action is shown over the world,
 * once through and then loops times more over the steps loopStart to loopEnd (-1 for ever). Each
 * channel plays one cue, so a new one stops the last in its channel. With sound on, a tone for the
 * channel is heard as it starts.
 */
public final class Sound extends SoundEntry {
    public Resource resource;
    public int channel;

    public Sound(final Resource resource, final int channel, final int loopStart, final int loopEnd, final int loops) {
        this.resource = resource;
        this.channel = channel;
        for (int i = 0; i < GameData.messageQueue.size(); ++i) {
            final Sound other = (Sound) GameData.messageQueue.elementAt(i);
            if (other.channel == channel) {
                other.stop();
            }
        }
        // loops 2 gives 3 plays, once through plus two more. Any negative loops becomes -1, for
        // ever.
        resource.setAction(0, loops < 0 ? -1 : loops + 1);
        resource.setLoop(loopStart, loopEnd);
        if (Engine.instance != null && Engine.instance.soundOn) {
            try {
                // Note 60 plus the channel, 200 ms, volume from the low byte of soundVolume capped
                // at 100. Example: channel 2 with soundVolume 0x1C8 plays note 62; the low byte
                // 200 is capped to volume 100.
                Manager.playTone(60 + channel, 200, Math.min(100, Engine.soundVolume & 0xFF));
            }
            catch (Exception ex) {
                // a phone without audio plays no tone
            }
        }
    }

    public final void stop() {
        // Stopping sets the first action's repeat count to 0; the resource itself is kept.
        this.resource.setAction(0, 0);
    }
}
