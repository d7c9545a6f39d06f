/*
 * Five Vietnamese tab labels, shared as one constant array through the interface.
 */
package unnamed;

public interface MenuTabs {
	
	public static final String[] tabNames = { "Nhân dân", "Ho\u0300m \u0111\u00f4\u0300", "Kỹ năng", "Nhiệm vụ", "Hệ thống" };
}
