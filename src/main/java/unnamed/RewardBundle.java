/*
 * Gives the player a list of item rewards and announces each one. grant walks the rewards, adds
 * each amount to the GameData store picked by its type, and queues a Message on GameData.events.
 * Each asset entry and each pending entry only prints one console line.
 */
package unnamed;

public final class RewardBundle
{
	public EffectTemplate[] rewards;
	public ActionTemplate[] assets;
	public PendingEntry[] pending;
	public int count;
    
    public final void grant() {
        for (int i = 0; i < this.rewards.length; ++i) {
			EffectTemplate r = this.rewards[i];
            // The type picks the store: 0 for weapon templates, 1 for heroes, 2 for consumables, 3
            // for shop items. r.index must fit that array, and any other type is skipped without a
            // message.
            switch (r.type) {
				case 0:
					GameData.weaponTemplates[r.index].add(r.amount);
					GameData.events.addElement(new Message("Nhận mục" + GameData.weaponTemplates[r.index].name + " x "
						+ r.amount));
					break;
				case 1:
					GameData.heroes[r.index].add(r.amount);
					GameData.events.addElement(new Message("Nhận mục" + GameData.heroes[r.index].name + " x "
						+ r.amount));
					break;
				case 2:
					GameData.consumables[r.index].add(r.amount);
					GameData.events.addElement(new Message("Nhận mục" + GameData.consumables[r.index].name + " x "
						+ r.amount));
					break;
				case 3: {
					GameData.shopItems[r.index].add(r.amount);
					GameData.events.addElement(new Message("Nhận mục" + GameData.shopItems[r.index].name + " x "
						+ r.amount));
				}
			}
        }
        for (int i = 0; i < this.assets.length; ++i) {
            System.out.println("Không hỗ trợ thay đổi tài sản.");
        }
        for (int i = 0; i < this.pending.length; ++i) {
            System.out.println("TODO chưa được chuẩn bị");
        }
    }
}
