/*
 * Groups the emulator tests into one suite. ExitTest runs last because it ends the MIDlet that Emu
 * starts once for every class.
 */
package unnamed;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ TitleMenuTest.class, GameTest.class, ScriptTest.class, ShopTest.class, PurchaseTest.class, ExitTest.class })
public class AllTests {
}
