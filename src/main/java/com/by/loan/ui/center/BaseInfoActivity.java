/*
 * Shows a list of type "2" questions. Tapping a row opens a single picker with that question's
 * two_get options. The chosen option is stored in answers under the question id, shown as the
 * row's answer, and enables the submit button. Submit sends every stored answer as one JSON array
 * to the batch endpoint. On success the activity returns RESULT_OK and finishes.
 */
package com.by.loan.ui.center;

import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.pojo.UserQuestion;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.ItemListAdapter;
import com.by.loan.ui.widget.dialog.SinglePickerDialog;
import com.by.loan.ui.widget.loop.LoopItem;
import com.by.loan.ui.widget.loop.OnLoopSelectListener;
import com.by.loan.util.ToastUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 基础信息 */
public class BaseInfoActivity extends BaseActivity {
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;
	@BindView(R.id.submit)
	View btnSubmit;

	@Override
	protected int getLayoutId() {
		return R.layout.info_activity;
	}

	@Override
	protected void initViews() {
		setTitle("精准推荐");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loadQuestions();
		answers = new android.support.v4.util.ArrayMap<>();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(adapter = new QuestionAdapter());
	}

	/**
	 * Keyed by question id, so choosing again for the same question replaces the earlier answer.
	 */
	private Map<String, UserQuestion> answers;

	@OnClick(R.id.submit)
	void onclick(View view) {
		// Each entry becomes {subject_id: question id, choose_subject_id: option id, result:
		// option title}. For example, question "q1" answered with option id "o3" titled "X" gives
		// {"subject_id":"q1","choose_subject_id":"o3","result":"X"}.
		JSONArray jsonArray = new JSONArray();
		for (Map.Entry<String, UserQuestion> entry : answers.entrySet()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("subject_id", entry.getKey());
				UserQuestion question = entry.getValue();
				jsonObject.put("choose_subject_id", question.id);
				jsonObject.put("result", question.title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
		// Object params are used because the value is a JSONArray, not a string.
		Map<String, Object> params = ApiClient.newObjectParams();
		params.put("subject_list", jsonArray);
		ApiClient.request("User/submitUserInfoBatch", new ApiObserver<Object>() {
			@Override
			public void onSuccess(Object result) {
				ToastUtils.show("提交成功");
				setResult(RESULT_OK);
				finish();
			}
		}, params);
	}

	private void loadQuestions() {
		ApiClient.request("User/userInfoSubject",
				new ApiObserver<List<UserQuestion>>() {
					@Override
					public void onSuccess(List<UserQuestion> data) {
						adapter.setItems(data);
					}
				}, Pair.create("type", "2"));
	}

	/**
	 * Row whose picker is open; the shared picker listener reads it rather than a captured
	 * position.
	 */
	private int selectedPosition;
	/**
	 * Built once on the first tap and reused; onDestroy dismisses it.
	 */
	private SinglePickerDialog questionPicker;
	private QuestionAdapter adapter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (questionPicker != null) {
			questionPicker.dismiss();
			questionPicker = null;
		}
	}

	private class QuestionAdapter extends ItemListAdapter<UserQuestion> {

		LayoutInflater inflater;

		public QuestionAdapter() {
			super();
			inflater = getLayoutInflater();
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return inflater.inflate(R.layout.info_activity_item, parent, false);
		}

		@Override
		public void bindItemView(CommonViewHolder holder, UserQuestion item,
				int position) {
			holder.getTextView(R.id.title).setText(item.title);
			holder.getTextView(R.id.answer).setText(item.sub_result);
			((CheckBox) holder.findView(R.id.checkbox))
					.setChecked(!TextUtils.isEmpty(item.sub_result));
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			selectedPosition = position;
			if (questionPicker == null) {
				questionPicker = new SinglePickerDialog(getActivity());
				questionPicker.setOnSelectListener(new OnLoopSelectListener() {
					@Override
					public void onSelect(int index, LoopItem item) {
						UserQuestion uq = getItem(selectedPosition);
						UserQuestion answer = (UserQuestion) item;
						// Records the answer and shows the option title in the row.
						answers.put(uq.id, answer);
						uq.sub_result = answer.title;
						notifyItemChanged(selectedPosition);
						btnSubmit.setEnabled(true);
					}
				});
			}
			UserQuestion uq = getItem(position);
			// The picker's options are replaced with the tapped question's options on every tap.
			questionPicker.setItems(uq.two_get);
			questionPicker.show();
		}
	}
}
