/*
 * Links a row view to a category so the category can control it.
 */
package com.taobao.alijk.view;

import android.view.View;

/**
 * 将某一项连接到某个类目中
 *
 */
public interface CategoryViewConnector {

	void connect(View view);
}
