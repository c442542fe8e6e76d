/*
 * Callback interface for view state changes, such as index, data, list, selection, enabled and
 * visibility, plus default limit, mode and flag constants.
 */
package app.widget;

import java.util.HashMap;
import java.util.List;

public interface ViewListener {

    final static int DEFAULT_LIMIT = 3;

    final static boolean DEFAULT_MODE = false;

    final static boolean DEFAULT_FLAG = false;

    void onIndexChanged(int index);

    /** 数据变更 **/
    void onDataChanged(DataModel model);

    void onItemSelected(BaseListAdapter data);

    void onValuesChanged(HashMap params);

    /** 列表内容更新 **/
    void onListChanged(List list);

    /** 列表启禁用 **/
    void onEnabledChanged(boolean enabled);

    /** 显示消失 **/
    void onVisibilityChanged(boolean visible);
}
