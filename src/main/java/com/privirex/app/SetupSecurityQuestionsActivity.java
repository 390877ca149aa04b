/*
 * Lets the user pick three distinct security questions, answer them, and then set a security
 * password. onCreate binds the views, anchors one popup menu to each question label and starts an
 * asynchronous load of the question list. Once the list arrives, the labels show the first three
 * questions. Each menu then offers only the questions not already shown. Submit checks that every
 * answer is filled in and opens the password screen for a result. onActivityResult maps each
 * label's text back to a question id and sends the answers with both passwords through
 * SetSecurityPasswordTask.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.GetAllSecurityQuestionsTask;
import com.privirex.app.protocol.privirex.SetSecurityPasswordTask;
import com.privirex.app.protocol.privirex.common.model.Answer;
import com.privirex.app.protocol.privirex.common.model.Question;
import com.privirex.app.protocol.privirex.common.model.Questions;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SetupSecurityQuestionsActivity extends BaseActivity {
	/**
	 * Request code that lets onActivityResult recognise the password screen's reply.
	 */
	private static final int REQUEST_SETUP_PASSWORD = 0;

	@Bind(R.id.question1) TextView mQuestion1;
	@Bind(R.id.question2) TextView mQuestion2;
	@Bind(R.id.question3) TextView mQuestion3;
	@Bind(R.id.answer1) EditText mAnswer1;
	@Bind(R.id.answer2) EditText mAnswer2;
	@Bind(R.id.answer3) EditText mAnswer3;

	private PopupMenu questionMenu1;
	private PopupMenu questionMenu2;
	private PopupMenu questionMenu3;
	/**
	 * Stays null until the load succeeds; the click handlers return early while it is null, and
	 * findQuestionId returns null.
	 */
	private Questions questions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_security_questions);
		// Must run before createQuestionMenu, which anchors each menu to a bound label.
		ButterKnife.bind(this);

		AppUtils.setupToolbar(this, R.string.title_activity_setup_security_questions, true);

		questionMenu1 = createQuestionMenu(mQuestion1);
		questionMenu2 = createQuestionMenu(mQuestion2);
		questionMenu3 = createQuestionMenu(mQuestion3);

		loadQuestions();
	}

	/**
	 * Choosing an item copies its title into the anchored label. The label text is the selection
	 * itself and is later matched back to an id by findQuestionId.
	 */
	private PopupMenu createQuestionMenu(final TextView questionView) {
		PopupMenu questionMenu = new PopupMenu(this, questionView);
		questionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				questionView.setText(item.getTitle());
				// Returning true marks the menu click as handled.
				return true;
			}
		});

		return questionMenu;
	}

	@OnClick({R.id.question1, R.id.question2, R.id.question3})
	public void onQuestionClick(View view) {
		if (questions == null) {
			return;
		}
		if (view.getId() == R.id.question1) {
			fillQuestionMenu(questionMenu1);
			questionMenu1.show();
		} else if (view.getId() == R.id.question2) {
			fillQuestionMenu(questionMenu2);
			questionMenu2.show();
		} else if (view.getId() == R.id.question3) {
			fillQuestionMenu(questionMenu3);
			questionMenu3.show();
		}
	}

	private void fillQuestionMenu(PopupMenu questionMenu) {
		Menu menu = questionMenu.getMenu();
		// The menu is rebuilt on every open so it reflects the current choices; clearing it keeps
		// entries from an earlier open from piling up.
		menu.clear();

		String question1 = mQuestion1.getText().toString();
		String question2 = mQuestion2.getText().toString();
		String question3 = mQuestion3.getText().toString();

		for(Question question : questions) {
			String desc = question.getDesc();
			// Leaves out any description shown in any label, including this menu's own. For
			// example, with labels A, B and C out of questions A to E, the menu lists only D and
			// E.
			if (!desc.equals(question1) && !desc.equals(question2) && !desc.equals(question3)) {
				menu.add(desc);
			}
		}
	}

	/**
	 * The task runs asynchronously; until the listener fires, the labels keep their layout text.
	 */
	private void loadQuestions() {
		GetAllSecurityQuestionsTask.execute(new OnTaskFinishedListener() {
			@Override
			public void onTaskFinished(int what, String message, Object data) {
				handleQuestions(what, message, (Questions) data);
			}
			public void handleQuestions(int what, String message, Questions questions) {
				if (Result.isFail(what)) {
					AppUtils.showErrorMessage(SetupSecurityQuestionsActivity.this, R.string.msg_can_not_get_questions, message);
					return;
				}
				// Stored before the labels are set, which unblocks the click handlers and submit.
				SetupSecurityQuestionsActivity.this.questions = questions;

				// Preselects the first three questions in list order; get(2) requires at least
				// three entries.
				mQuestion1.setText(SetupSecurityQuestionsActivity.this.questions.get(0).getDesc());
				mQuestion2.setText(SetupSecurityQuestionsActivity.this.questions.get(1).getDesc());
				mQuestion3.setText(SetupSecurityQuestionsActivity.this.questions.get(2).getDesc());
			}
		});
	}

	@OnClick(R.id.submit)
	public void onSubmitClick() {
		// Until the question list has loaded, the labels hold no known question.
		if (questions == null) {
			return;
		}
		String answer1 = mAnswer1.getText().toString();
		String answer2 = mAnswer2.getText().toString();
		String answer3 = mAnswer3.getText().toString();

		// Any blank answer stops submission with a toast. Nothing is sent here; the answers are
		// read again after the password screen returns.
		if (AppUtils.isBlank(answer1) || AppUtils.isBlank(answer2) || AppUtils.isBlank(answer3)) {
			AppUtils.showToast(this, R.string.msg_all_questions_must_be_answer);
			return;
		}

		// Opens the password screen for a result; the request itself is sent from
		// onActivityResult.
		SetupSecurityPasswordActivity.start(this, REQUEST_SETUP_PASSWORD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Proceeds only on this request code with an OK result and a non-null Intent; a cancelled
		// password screen leaves the form as it was.
		if (requestCode == REQUEST_SETUP_PASSWORD && resultCode == RESULT_OK && data != null) {
			String oldPassword = data.getStringExtra("user_password");
			String newPassword = data.getStringExtra("security_password");

			// Matches each label's text to an id by exact description; an unmatched text gives
			// null.
			final String questionId1 = findQuestionId(mQuestion1.getText().toString());
			final String questionId2 = findQuestionId(mQuestion2.getText().toString());
			final String questionId3 = findQuestionId(mQuestion3.getText().toString());

			// Answers follow label order 1 to 3, so each id is paired with the answer typed under
			// its label.
			List<Answer> answerList = new ArrayList<Answer>();
			answerList.add(new Answer(questionId1, mAnswer1.getText().toString()));
			answerList.add(new Answer(questionId2, mAnswer2.getText().toString()));
			answerList.add(new Answer(questionId3, mAnswer3.getText().toString()));

			SetSecurityPasswordTask.execute(answerList, oldPassword, newPassword, new OnTaskFinishedListener() {
				@Override
				public void onTaskFinished(int what, String message, Object data) {
					handleResult(what, message, (Result) data);
				}

				public void handleResult(int what, String message, Result result) {
					if (Result.isFail(what)) {
						AppUtils.showErrorMessage(SetupSecurityQuestionsActivity.this, R.string.msg_set_security_question_error, message);
						return;
					}

					// On success the screen closes, a toast confirms, and UserManager records that
					// the security password is set.
					finish();
					AppUtils.showToast(SetupSecurityQuestionsActivity.this, R.string.msg_success);
					UserManager.getInstance().setSecurityPasswordSetted(true);
				}
			});
		}
	}

	/**
	 * Runs a linear, case-sensitive search and returns the id of the first question whose
	 * description matches. Returns null when the list is not loaded or nothing matches.
	 */
	private String findQuestionId(String question) {
		if (questions != null) {
			for(Question q : questions) {
				if (q.getDesc().equals(question)) {
					return q.getId();
				}
			}
		}

		return null;
	}

	/**
	 * Starts the screen with no extras; the question list is always fetched again.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, SetupSecurityQuestionsActivity.class);
		context.startActivity(intent);
	}
}
