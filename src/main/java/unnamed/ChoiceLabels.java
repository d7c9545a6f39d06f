/*
 * Exposes three fixed English label strings, built once by createLabels when the interface
 * initializes.
 */
package unnamed;

public interface ChoiceLabels {
    String[] labels = createLabels();

    static String[] createLabels() {
        String[] localizedLabels = {"Đầu vào", "Cái chết giá trị", "Tùy chọn"};
        return new String[]{"input", "dead", "choice"};
    }
}
