package PublicFunction;

/**
 * ScanView 翻页后的页码回调
 */
public interface ITopicCallBack {
	/** pageIndex：当前页，从 0 开始；pageCount：总页数 */
	void onSetPageNum(int pageIndex, int pageCount);
}
