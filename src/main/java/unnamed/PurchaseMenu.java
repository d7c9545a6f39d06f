/*
 * Runs purchase confirmations through SmsGameCanvas and applies their rewards. open() creates the
 * dialog with a message chosen by result code; update() is then polled and, for states 0 to 5,
 * waits while SmsGameCanvas.lastResult is -1, treats 2 or 5 as success and any other value as
 * failure. State 7 is a two-button chooser that opens further purchases, states 9 and 10 show a
 * notice for 31 updates, and paint draws the screen for the current state. purchased, cleared and
 * savedCoins persist in record store LD through saveRecord and loadRecord.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class PurchaseMenu implements Lifecycle
{
    private Engine game;
    
    /**
     * Static, so the selected flow is shared by every instance and set by callers outside update.
     */
    public static int state;
    /**
     * Set to 1 in the constructor and never changed in this class; it is the argument of every
     * unlock call.
     */
    private int purchaseId;
    public static boolean purchased;
    private static boolean cleared;
    private static int savedCoins;
    
    /**
     * Selected button on the state 7 screen, 0 or 1, indexing buttonLabels.
     */
    private int cursor;
    
    /**
     * One single-string row per result code; open shows row resultCode - 1.
     */
    private static String[][] messages;
    private String[] buttonLabels;
    
    /**
     * Counts updates in states 9 and 10 and goes back to 0 when the notice closes.
     */
    private int frameCounter;
    
    private static  SmsGameCanvas dialog = null;
    

    public PurchaseMenu(final Engine game) {
        this.purchaseId = 1;
        this.cursor = 0;
        this.buttonLabels = new String[] { "Mua tiền", "Qu\u0300a t\u0103\u0323ng l\u01a1\u0301n" };
        this.frameCounter = 0;
        this.game = game;
    }
    
    /**
     * resultCode must be 1 to 6, the rows of messages: open(2, 2) shows row 1. The new dialog
     * replaces the reference in the static field and is started with start2.
     */
    public static void open(final int resultCode, final int returnState) {
		dialog = new SmsGameCanvas(MainLet.instance, MainLet.instance.display,
				MainLet.instance.canvas, resultCode, returnState,
				PurchaseMenu.messages[resultCode - 1][0], 2, 0);
		dialog.start2();
	}
    
    public final void update() {
        switch (PurchaseMenu.state ) {
            case 0: {
                // A result of -1 means the dialog has not answered yet. Returning here also skips
                // the Engine.clearInput() at the end of update.
                switch (SmsGameCanvas.lastResult ) {
                    case -1: {
                        return;
                    }
                    default: {
                        // States 0 to 5 share this pattern: the inner switch runs only once the
                        // dialog has answered, and its default branch is the failure path.
                        switch (SmsGameCanvas.lastResult ) {
                            default: {
                                System.out.println("OKbuy失败");
                                Engine.instance.showMessage(1, -1);
                                break;
                            }
                            case 2:
                            case 5: {
                                System.out.println("OKbuy成功");
                                PurchaseMenu.purchased = true;
                                // purchased is set before saving so the stored record carries
                                // true. The world is shown again after the write.
                                saveRecord();
                                game.game.reload();
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                switch (SmsGameCanvas.lastResult ) {
                    case -1: {
                        return;
                    }
                    default: {
                        switch (SmsGameCanvas.lastResult ) {
                            default: {
                                // A failed money purchase goes back to the state 7 chooser instead
                                // of leaving.
                                PurchaseMenu.state = 7;
                                break;
                            }
                            case 2:
                            case 5: {
                                // Success adds 20000 to the shared money total and leaves with
                                // switchScreen(-1).
                                GameData.money += 20000;
                                System.out.println("OKbuymoney成功");
                                game.switchScreen(-1);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                switch (SmsGameCanvas.lastResult ) {
                    case -1: {
                        return;
                    }
                    default: {
                        switch (SmsGameCanvas.lastResult ) {
                            default: {
                                PurchaseMenu.state = 7;
                                break;
                            }
                            case 2:
                            case 5: {
                                // Unlocks the same purchase on eight fixed hero entries;
                                // GameData.heroes must hold at least 22 entries, or index 21
                                // throws.
                                GameData.heroes[1].unlock(this.purchaseId);
                                GameData.heroes[7].unlock(this.purchaseId);
                                GameData.heroes[13].unlock(this.purchaseId);
                                GameData.heroes[19].unlock(this.purchaseId);
                                GameData.heroes[3].unlock(this.purchaseId);
                                GameData.heroes[9].unlock(this.purchaseId);
                                GameData.heroes[15].unlock(this.purchaseId);
                                GameData.heroes[21].unlock(this.purchaseId);
                                System.out.println("OKbuynew成功");
                                game.switchScreen(-1);
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                switch (SmsGameCanvas.lastResult ) {
                    case -1: {
                        return;
                    }
                    default: {
                        switch (SmsGameCanvas.lastResult ) {
                            default: {
                                PurchaseMenu.state = 7;
                                break;
                            }
                            case 2:
                            case 5: {
                                // shopItems must hold at least 14 entries for indexes 12 and 13.
                                GameData.shopItems[12].unlock(this.purchaseId);
                                GameData.shopItems[13].unlock(this.purchaseId);
                                System.out.println("OKbuycm成功");
                                game.switchScreen(-1);
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                switch (SmsGameCanvas.lastResult ) {
                    case -1: {
                        return;
                    }
                    default: {
                        switch (SmsGameCanvas.lastResult ) {
                            default: {
                                System.out.println("OKbuy失败");
                                // SmsGameCanvas.lastResult is reset on both outcomes, so a failed
                                // revive does not leave the old value behind.
                                SmsGameCanvas.lastResult = 0;
                                game.showMessage(1, 0);
                                break;
                            }
                            case 2:
                            case 5: {
                                // A successful revive restores hp to its cap, getMax(1), and
                                // always empties mp.
                                GameData.player.hp = GameData.player.getMax(1);
                                SmsGameCanvas.lastResult = 0;
                                GameData.player.mp = 0;
                                System.out.println("OKbuylife成功");
                                game.switchScreen(-1);
                            }
                        }
                    }
                }
                break;
            }
            case 5: {
                switch (SmsGameCanvas.lastResult ) {
                    case -1: {
                        return;
                    }
                    default: {
                        switch (SmsGameCanvas.lastResult ) {
                            default: {
                                System.out.println("OKfinal失败");
                                Engine.instance.showMessage(1, -1);
                                break;
                            }
                            case 2:
                            case 5: {
                                // cleared is set before saveRecord, so the written record carries
                                // true; unlike state 0, the screen switch happens before the
                                // write.
                                PurchaseMenu.cleared = true;
                                game.switchScreen(-1);
                                saveRecord();
                            }
                        }
                    }
                }
                break;
            }
            case 7: {
                // The cursor wraps within 0 to 1. Left or up moves it down, so 0 becomes 1,
                // and right or down moves it up, so 1 becomes 0.
                if (GameData.isLeftKey() || GameData.isUpKey()) {
                    --this.cursor;
                    if (this.cursor < 0) {
                        this.cursor = 1;
                    }
                }
                else if (GameData.isRightKey() || GameData.isDownKey()) {
                    ++this.cursor;
                    if (this.cursor > 1) {
                        this.cursor = 0;
                    }
                }
                else if (GameData.isFireKey() || GameData.isSelectKey()) {
                    // Cursor 0 opens result code 2 and moves to state 1, whose success adds money;
                    // cursor 1 opens code 3 and moves to state 2, whose success unlocks heroes.
                    switch (this.cursor) {
                        case 2: {
                            open(4, 2);
                            PurchaseMenu.state = 3;
                            break;
                        }
                        case 1: {
                            PurchaseMenu.state = 2;
                            open(3, 2);
                            break;
                        }
                        case 0: {
                            PurchaseMenu.state = 1;
                            open(2, 2);
                            break;
                        }
                    }
                }
                // The right soft key leaves the chooser even in the same update as a cursor move.
                if (GameData.isRightSoftKey()) {
                    game.switchScreen(-1);
                    break;
                }
                break;
            }
            case 9: {
                // Leaves on the 31st update, when frameCounter passes 30, and resets it for the
                // next notice.
                ++this.frameCounter;
                if (this.frameCounter > 30) {
                    game.switchScreen(-1);
                    this.frameCounter = 0;
                    break;
                }
                break;
            }
            case 10: {
                ++this.frameCounter;
                // Same 31-update timeout as state 9; as the last case it has no break and simply
                // reaches clearInput.
                if (this.frameCounter > 30) {
                    game.switchScreen(-1);
                    this.frameCounter = 0;
                    break;
                }
            }
        }
        // Every path that does not return early reaches this line, including states with no case,
        // such as -1.
        Engine.clearInput();
    }
    
    /**
     * Draws only for the listed states; any other state, including the initial -1, draws nothing.
     */
    public final void paint(final Graphics g) {
        switch (PurchaseMenu.state) {
            case 7: {
                // Full-screen framed panel; states 9 and 10 draw the same background.
                Painter.drawPanel(g, Painter.frameCorner,
                        Painter.frameEdge, 0, 0,
                        GameData.screenWidth,
                        GameData.screenHeight, 3740945);
                g.setFont(GameData.font);
                g.setColor(-16649993);
                // The confirm label sits at the bottom-left, and the cancel label two character
                // widths in from the right edge.
                g.drawString("Xác nhận",
                        0,
                        GameData.screenHeight
                                - GameData.fontHeight,
                        0);
                g.drawString("Huỷ", GameData.screenWidth
                        - (GameData.charWidth << 1),
                        GameData.screenHeight - GameData.fontHeight,
                        0);
                // Buttons start a quarter of the view height down, and each adds two font heights
                // before it is drawn: with viewHeight 320 and fontHeight 14 they land at 108 and
                // 136.
                int n = GameData.viewHeight >> 2;
                for (int i = 0; i < this.buttonLabels.length; ++i) {
                    n += GameData.fontHeight << 1;
                    // The selected button is drawn with -1, whose low 24 bits are white; the
                    // others use the panel text color.
                    if (i == this.cursor) {
                        g.setColor(-1);
                    }
                    else {
                        g.setColor(-16649993);
                    }
                    g.drawString(this.buttonLabels[i],
                            GameData.screenWidth >> 1, n, 0x11);
                }
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                // While an answer is pending, states 0 to 5 draw only one line, anchored by its
                // bottom edge and horizontal center (0x21).
                g.drawString("SampleSite .....",
                        GameData.screenWidth >> 1,
                        GameData.screenHeight >> 1, 0x21);
                break;
            }
            case 9: {
                Painter.drawPanel(g, Painter.frameCorner,
                        Painter.frameEdge, 0, 0,
                        GameData.screenWidth,
                        GameData.screenHeight, 3740945);
                g.setFont(GameData.font);
                g.setColor(-16649993);
                g.drawString("Cảm ơn bạn đã hỗ trợ của bạn, vui lòng giúp bạn chơi",
                        GameData.screenWidth >> 1,
                        GameData.screenHeight >> 1, 0x11);
                // This line is one font height above the first, so it shows on top.
                g.drawString("Gửi thành công, hãy tiết kiệm thời gian cấp bách",
                        GameData.screenWidth >> 1,
                        (GameData.screenHeight >> 1)
                                - GameData.fontHeight,
                        17);
                break;
            }
            case 10: {
                Painter.drawPanel(g, Painter.frameCorner,
                        Painter.frameEdge, 0, 0,
                        GameData.screenWidth,
                        GameData.screenHeight, 3740945);
                g.setFont(GameData.font);
                g.setColor(-16649993);
                g.drawString("Bạn có bị hủy bỏ",
                        GameData.screenWidth >> 1,
                        GameData.screenHeight >> 1, 0x11);
                break;
            }
        }
    }
    
    public final void onPause() {
    }
    
    public final void onResume() {
    }
    
    /**
     * Writes purchased, cleared and savedCoins as two booleans and an int, six bytes in all, to
     * record 1 of store LD. If the store has any record, record 1 is overwritten; otherwise
     * addRecord creates it, and the first record in a new store gets id 1. Errors are printed and
     * dropped.
     */
    private static void saveRecord() {
        try {
            final RecordStore rms = RecordStore.openRecordStore("LD", true);
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            final DataOutputStream dout = new DataOutputStream(bout);
            dout.writeBoolean(PurchaseMenu.purchased);
            dout.writeBoolean(PurchaseMenu.cleared);
            dout.writeInt(PurchaseMenu.savedCoins);
            final byte[] raw = bout.toByteArray();
            if (rms.getNumRecords() > 0) {
                rms.setRecord(1, raw, 0, raw.length);
            }
            else {
                rms.addRecord(raw, 0, raw.length);
            }
            bout.close();
            rms.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("Can't save Role RMS");
        }
    }
    
    /**
     * Reads the three values in the order saveRecord writes them. The store is created if missing;
     * with no records the static defaults stay, and a read error prints a message but keeps any
     * values already assigned.
     */
    public static void loadRecord() {
        try {
            final RecordStore rms = RecordStore.openRecordStore("LD", true);
            if (rms.getNumRecords() > 0) {
                final ByteArrayInputStream bin = new ByteArrayInputStream(rms
                        .getRecord(1));
                final DataInputStream din = new DataInputStream(bin);
                PurchaseMenu.purchased = din.readBoolean();
                PurchaseMenu.cleared = din.readBoolean();
                PurchaseMenu.savedCoins = din.readInt();
                din.close();
                bin.close();
            }
            rms.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("Can't load Role RMS");
        }
    }
    
    static {
        // state starts at -1, which matches no case in update or paint.
        PurchaseMenu.state = -1;
        PurchaseMenu.purchased = false;
        PurchaseMenu.cleared = false;
        PurchaseMenu.savedCoins = 0;
        PurchaseMenu.messages = new String[][] {
                { "Ưu thế là về để chính thức bắt đầu ngay lập tức chính hãng! " },
                { "Ngay lập tức truy cập vào hơn 20.000 quỹ, không còn về tiền bạc, mua vũ khí để tăng cường trang trí tùy ý!" },
                { "Bao gồm vũ khí, thiết bị, Daguai dễ dàng!" },
                { "Tăng tỷ lệ thành công để mua đá quý!" },
                { "Trận chiến vẫn chưa kết thúc, làm thế nào các anh hùng có thể dễ dàng nga\u0303 xuống?" },
                { "Cạnh tranh giữa Chu và Hán, dưới East Side chặn chiến tranh, chia tay vợ lẽ của tôi, thú vị hơn đang chờ bạn!" } };
    }
}
