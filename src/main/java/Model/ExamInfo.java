/*
 * Mutable bean for one exam question, filled field by field through its setters. The three strings
 * start as "" rather than null, so a fresh instance reads as unanswered with an empty key, and
 * point stays 0 until setPoint runs.
 */
package Model;

/**
 * 试题：用户所选答案、正确答案、分值与解析
 */
public class ExamInfo {
	/** 用户所选选项字母，按 A..G 顺序，如 "AC"；未作答为 "" */
	private String answer = "";
	/** 正确答案字母 */
	private String qb_answer = "";
	/** 本题分值 */
	private int point;
	/** 解析，可能为 "" 或 "null" */
	private String qb_analyse = "";

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getQb_answer() {
		return qb_answer;
	}

	public void setQb_answer(String qb_answer) {
		this.qb_answer = qb_answer;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getQb_analyse() {
		return qb_analyse;
	}

	public void setQb_analyse(String qb_analyse) {
		this.qb_analyse = qb_analyse;
	}
}
