package com.obbefen.mv510.iview;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.List;

/**
 * 对应的Real Time 下的视图定义
 */
public interface RealTimeView extends BaseView {

    // 更新每个设备的参数组索引
    void updateParamGroup(List<AG300Response.ParamGroupInfoItem> paramGroupInfoItems);

    // 切换Tab，更新对应的参数表格中的内容
    void updateParamTable(List<AG300Response.ParamGroupInfoItem> groupInfoItems, int index);

}
