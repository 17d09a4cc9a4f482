// Stand-in for the JiaoZi video player's JZMediaManager: one shared media interface.
package cn.jzvd;

public class JZMediaManager {
    private static JZMediaManager instance;
    public JZMediaInterface jzMediaInterface = new JZMediaInterface();

    public static JZMediaManager instance() {
        if (instance == null) {
            instance = new JZMediaManager();
        }
        return instance;
    }
}
