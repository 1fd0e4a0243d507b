package PublicFunction;

/**
 * 底部栏题号选择回调
 */
public interface IBottomCallBack {
	/** position：选中的题号，从 0 开始 */
	void onTopicChecked(int position);
}
