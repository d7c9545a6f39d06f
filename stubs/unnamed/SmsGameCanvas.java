/*
 * Stand-in for the phone's SMS billing dialog, a billing service that is not rebuilt here.
 * It builds the SMS that a purchase would send (PaymentCodes.buildSmsRoute on /dcn.bin, with the
 * ids from the MIDlet's application properties CpId, GameId, ChannelId and ServerId), shows the
 * purchase text and that SMS, and sends nothing. Either soft key closes it with lastResult 0, which
 * means not paid, and shows the canvas it came from again. Only a test's own call sets a paid code.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SmsGameCanvas extends Canvas {
    /** -1 while the dialog is open; 2 or 5 would be paid, anything else is not. */
    public static int lastResult;
    private Display display;
    private Displayable back;
    private String[] text;

    /**
     * resultCode and returnState are the caller's; the two ints after the message are not used here.
     */
    public SmsGameCanvas(final MainLet midlet, final Display display, final Displayable back, final int resultCode,
            final int returnState, final String message, final int unused1, final int unused2) {
        this.display = display;
        this.back = back;
        this.setFullScreenMode(true);
        String sms;
        try {
            final String[] route = PaymentCodes.buildSmsRoute(midlet.getAppProperty("CpId"),
                    midlet.getAppProperty("GameId"), midlet.getAppProperty("ChannelId"), midlet.getAppProperty("ServerId"));
            sms = "SMS " + route[1] + " → " + route[0];
        }
        catch (RuntimeException ex) {
            sms = ex.getMessage();
        }
        this.text = Random.wrap(GameData.font, message + " | " + sms + " | (không gửi)", GameData.screenWidth - 16);
    }

    public final void start2() {
        SmsGameCanvas.lastResult = -1;
        this.display.setCurrent(this);
    }

    protected final void paint(final Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0);
        g.setFont(GameData.font);
        for (int i = 0; i < this.text.length; ++i) {
            g.drawString(this.text[i], 8, 8 + i * GameData.fontHeight, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("Đóng", 2, this.getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Huỷ", this.getWidth() - 2, this.getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected final void keyPressed(final int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            SmsGameCanvas.lastResult = 0;
            this.display.setCurrent(this.back);
        }
    }
}
