/*
 * The stat labels, whose array length sizes every stats array, including ActorTemplate's.
 */
package unnamed;

/**
 * The stats that equipment, stages and monsters give one int each, in this order.
 */
public interface ConstantTable {
    String[] statKeys = { "Cấp", "HP", "MP", "Tấn công tối thiểu", "Tấn công", "Tốc độ", "Tầm",
            "Né", "Chính xác", "Độ Hot", "Kháng", "Phòng thủ" };
}
