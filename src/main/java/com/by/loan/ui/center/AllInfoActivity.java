/*
 * Shows personal-info questions as tabs. loadQuestions with type 1 fetches the top-level
 * UserQuestion list; each entry becomes a ViewPager page titled by its title, holding a
 * RecyclerView of its two_get sub-questions. Tapping a row opens a city picker (answer_kind 4), a
 * text input dialog (3), or fetches options for item.type and shows them in a single picker. Each
 * answer goes through submitAnswer, whose success writes the result into
 * questions[currentPage].two_get[selectedPosition] and refreshes that row. Row clicks and the page
 * listener record this target in shared fields.
 */
package com.by.loan.ui.center;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.pojo.City;
import com.by.loan.pojo.UserQuestion;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.ItemListAdapter;
import com.by.loan.ui.widget.dialog.CityPickerDialog;
import com.by.loan.ui.widget.dialog.InputDialog;
import com.by.loan.ui.widget.dialog.SinglePickerDialog;
import com.by.loan.ui.widget.loop.LoopItem;
import com.by.loan.ui.widget.loop.OnLoopSelectListener;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.InputFilters;
import com.by.loan.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class AllInfoActivity extends BaseActivity {
	/**
	 * Updated by onPageSelected; it starts at 0, the first page.
	 */
	private int currentPage;
	/**
	 * Row index of the last clicked item on its page.
	 */
	private int selectedPosition;
	/**
	 * Id of the last clicked item; dialog callbacks read it when the answer is submitted.
	 */
	private String subjectId;
	/**
	 * Each page has its own InfoAdapter, so this is set on click to the adapter of the clicked
	 * page.
	 */
	private InfoAdapter infoAdapter;
	QuestionPagerAdapter pagerAdapter;
	/**
	 * Null until the first load, so the pager reports zero pages.
	 */
	private List<UserQuestion> questions;
	private SinglePickerDialog questionPicker;
	private InputDialog inputDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.tab_viewpager_activity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		questions = null;
		questionPicker = null;
		inputDialog = null;
		pagerAdapter = null;
		infoAdapter = null;
		cityPicker = null;
	}

	@Override
	protected void initViews() {
		setTitle("个人信息");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ViewPager viewPager = ButterKnife.findById(this, R.id.view_pager);
		viewPager.setAdapter(pagerAdapter = new QuestionPagerAdapter());
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		// Adds a 16dp top margin. The cast requires the pager's parent to be a LinearLayout.
		layoutParams.topMargin = CommonUtil.dp2px(getActivity(), 16.0F);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		TabLayout tabLayout = ButterKnife.findById(this, R.id.tab_layout);
		// Unselected and selected tab text colours as ARGB.
		tabLayout.setTabTextColors(0xFF9EA1C3, 0xFF3371FF);
		tabLayout.setupWithViewPager(viewPager);

		// The initial load fills the pages rather than opening a picker.
		loadQuestions(false, 1);
	}

	/**
	 * One endpoint serves both the pages and the option lists, chosen by type. showPicker decides
	 * whether the result opens a picker or replaces the pages.
	 */
	private void loadQuestions(final boolean showPicker, int type) {
		ApiClient.request("User/userInfoSubject",
				new ApiObserver<List<UserQuestion>>() {
					@Override
					public void onSuccess(List<UserQuestion> data) {
						// Responses that arrive while finishing are ignored.
						if (isFinishing()) {
							return;
						}
						// A new picker is built for every option load and is not reused.
						if (showPicker) {
							questionPicker = new SinglePickerDialog(
									getActivity());
							questionPicker.setItems(data);
							questionPicker
									.setOnSelectListener(new OnLoopSelectListener() {
										@Override
										public void onSelect(int index, LoopItem item) {
											UserQuestion uq = (UserQuestion) item;
											// Sends the chosen option's id and text for the row
											// recorded in subjectId.
											submitAnswer(subjectId, uq.id,
													item.getText());
										}
									});
							questionPicker.show();
						} else {
							questions = data;
							// Pages are rebuilt from questions in instantiateItem.
							pagerAdapter.notifyDataSetChanged();
						}
					}
				}, Pair.create("type", type));
	}

	/**
	 * Null chooseSubjectId or result is left out of the request. City and text answers pass no
	 * chosen id.
	 */
	private void submitAnswer(String subjectId, final String chooseSubjectId,
			final String result) {
		Map<String, String> params = ApiClient.newStringParams();
		params.put("subject_id", subjectId);
		if (chooseSubjectId != null) {
			params.put("choose_subject_id", chooseSubjectId);
		}
		if (result != null) {
			params.put("result", result);
		}
		ApiClient.request("User/submitUserInfo",
				new ApiObserver<Object>() {
					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onFinish() {
						hideLoading();
					}

					@Override
					public void onSuccess(Object data) {
						// Reads currentPage and selectedPosition at response time. For example,
						// after a tap on row 2 of page 0,
						// questions.get(0).two_get.get(2).sub_result gets the result and row 2 is
						// redrawn.
						UserQuestion questionPage = questions.get(currentPage);
						questionPage.two_get.get(selectedPosition).sub_result = result;
						infoAdapter.notifyItemChanged(selectedPosition);
					}
				}, params);
	}

	/**
	 * Created once on the first city question and reused; its listener reads subjectId when a city
	 * is picked.
	 */
	private CityPickerDialog cityPicker;

	private class InfoAdapter extends ItemListAdapter<UserQuestion> {
		LayoutInflater inflater;

		public InfoAdapter() {
			super();
			inflater = getLayoutInflater();
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return inflater.inflate(R.layout.info_activity_item, parent, false);
		}

		@Override
		public void bindItemView(CommonViewHolder holder,
				UserQuestion item, int position) {
			holder.getTextView(R.id.title).setText(item.title);
			// The checkbox is ticked only when the row has a non-empty answer.
			holder.getTextView(R.id.answer).setText(item.sub_result);
			((CheckBox) holder.findView(R.id.checkbox))
					.setChecked(!TextUtils.isEmpty(item.sub_result));
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Records the row, its adapter and its id before opening any dialog, so later
			// callbacks update this row.
			selectedPosition = position;
			infoAdapter = this;
			UserQuestion item = getItem(position);
			subjectId = item.id;
			if (item.answer_kind == 4) {
				if (cityPicker == null) {
					cityPicker = new CityPickerDialog(getActivity());
					cityPicker
							.setListener(new CityPickerDialog.CityPickListener() {
								@Override
								public void onPick(int leftSelected,
										City leftItem, int rightSelected,
										City rightItem) {
									// The answer is the left and right item texts joined by one
									// space.
									String result = leftItem.getText() + " "
											+ rightItem.getText();
									submitAnswer(subjectId, null, result);
								}
							});
				}
				cityPicker.show();

			} else if (item.answer_kind == 3) {
				// Created once and reused; the save listener reads the dialog's text at click
				// time.
				if (inputDialog == null) {
					inputDialog = new InputDialog(getActivity());
					inputDialog.setSureButton("保存",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String text = inputDialog.getText();
									// Empty text is ignored. Other text must be only letters,
									// digits and characters in the given Unicode range, or a toast
									// is shown and nothing is sent.
									if (!TextUtils.isEmpty(text)) {
										if (!text.matches("[a-zA-Z0-9\u4E00-\u9FA5]+")) {
											ToastUtils.show("请不要输入中文、数字、字母以外的字符");
										} else {
											submitAnswer(subjectId, null, text);
										}
									}
								}
							});
				}
				// Cleared and re-hinted with this question's title on every open.
				inputDialog.setEditableText("", "请输入" + item.title);
				// Type 33 limits input to 10 characters through the Chinese filter, and type 34
				// uses the ID-card key listener. Any other type clears the filters, so filters
				// from an earlier question do not carry over.
				if (item.type == 33) {
					inputDialog.setFilters(new InputFilter.LengthFilter(10),
							new InputFilters.ChineseCharFilter());
				} else if (item.type == 34) {
					inputDialog.setFilters(new InputFilters.IdCardKeyListener());
				} else {
					inputDialog.clearFilters();
				}
				inputDialog.show();
			} else {
				// Any other answer kind loads its options by item.type and shows them in a picker.
				loadQuestions(true, item.type);
			}
		}
	}

	private class QuestionPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return questions == null ? 0 : questions.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return questions.get(position).title;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh RecyclerView and adapter over that entry's two_get list.
			RecyclerView recyclerView = new RecyclerView(getActivity());
			recyclerView.setLayoutManager(new LinearLayoutManager(
					getActivity()));
			InfoAdapter adapter = new InfoAdapter();
			adapter.setItems(questions.get(position).two_get);
			recyclerView.setAdapter(adapter);
			container.addView(recyclerView);
			return recyclerView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}
	}
}
