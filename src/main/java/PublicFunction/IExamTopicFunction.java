/*
 * Contract that the topic pager and the request callbacks use to drive an exam screen. It covers
 * paging, scoring, submission, the mid-exam photo flag and the commit threshold, with each getter
 * paired with its setter.
 */
package PublicFunction;

/**
 * 考试/练习界面（ExamTopic、ExamTopicEx、SimulateExamTopic、SimulateExamTopicEx）供试题分页与请求回调使用的接口
 */
public interface IExamTopicFunction {
	/** 确认交卷 */
	void submit();

	/** 翻页请求，转给 ScanView.NextQuestion */
	void onAnswerCheck(int position, int timeLag, boolean isNext);

	/** 显示考试成绩 */
	void showExamResult(boolean isPass);

	/** 评分并结束考试 */
	void submitTopic();

	/** 考试中途的身份拍照是否已完成 */
	boolean getIsShoot();

	void setIsShoot(boolean isShoot);

	/** 上传考试结果 */
	void saveExamResult();

	/** 剩余秒数低于此值时允许交卷 */
	int getMinCommitHour();

	void setMinCommitHour(int minCommitHour);
}
