package com.taobao.alijk.view;

/**
 * Implemented by rows that validate, and optionally alert on or save, their value.
 */
public interface CheckAndSetter {
	/**检查，且可选地提示或保存设置
	 * @param alert 是否提示
	 * @return 是否通过
	 */
    boolean checkAndSet(boolean alert);
}
