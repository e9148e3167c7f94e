/*
 * Base for form controls that each wrap a generated Android View and keep their settings in an
 * Attribute map parsed from a ControlsEntity attribute string. The constructor parses the given
 * entity or, when it is null, creates one with defaults through initAttribute, then builds the
 * view through createView and tags it with the control. createViewFromEntity picks the subclass by
 * entity type and applies size, padding and the parsed Attribute to the view; getPostMsg reads
 * those view tags across a ViewGroup's children to join each control's toPostString output into
 * one template-parsed message.
 */
package net.calretor.bridge.models.form;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.bridge.models.PostModel;
import net.calretor.framework.util.StringUtil;

/**
 * フォームコントロール用View基底クラス
 *
 */
public abstract class AbstractControl extends View {
	/** edittext型 */
	static public final int TYPE_EDIT_TEXT = 1;
	/** textview型 */
	static public final int TYPE_TEXT_VIEW = 2;
	/** ドロップダウンボックス */
	static public final int TYPE_SPINNER = 3;
	/** 日付 */
	static public final int TYPE_DATE = 4;
	/** 時刻 */
	static public final int TYPE_TIME = 5;
	/** 数値 */
	static public final int TYPE_NUMBER = 6;
	/** スライダ */
	static public final int TYPE_SLIDER = 7;

	/** 作成モード */
	static public final int LAYOUT_BUILD = 1;
	/** 閲覧モード */
	static public final int LAYOUT_VIEW = 2;

	/**
	 * Control type, one of the TYPE_ constants; createEntity copies it into a new entity.
	 */
	protected int mType = 0;
	/** デフォルトは作成モード */
	protected int mLayoutMode = LAYOUT_BUILD;
	/** コントロールViewオブジェクト */
	protected View mView;
	/** 属性マップ */
	protected Attribute mAttribute;
	/** エンティティー */
	protected ControlsEntity mControlsEntity;
	/** コンテキスト */
	protected Context mContext;
	PostModel mPostModel = null;

	/**
	 * createView and initAttribute run inside this constructor, before any subclass field
	 * initializers, so implementations must not depend on subclass fields set in their own
	 * declarations or constructors.
	 */
	public AbstractControl(final Context context, final int type, final int layoutMode, final ControlsEntity entity) {
		super(context);

		mContext = context;
		mPostModel = new PostModel(mContext);

		mType = type;
		mLayoutMode = layoutMode;

		mControlsEntity = entity;
		// A non-null entity always yields a non-null map here, so createEntity runs only when
		// entity is null.
		if (mControlsEntity != null) {
			mAttribute = buildEntityToAttributeMap(mControlsEntity);
		}
		if (mAttribute == null) {
			createEntity();
		}
		mView = initView();

		// set the form control tag
		mView.setTag(R.string.tag_control, this);
	}

	protected String parseTemplate(final String value) {
		return mPostModel.parseTemplate(value);
	}

	/**
	 * @return view
	 */
	private View initView() {
		final View v = createView();

		final ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);
		v.setLayoutParams(lay);

		// Build mode makes the view unable to take focus or clicks; view mode keeps whatever
		// createView set.
		if (mLayoutMode == LAYOUT_BUILD) {
			v.setFocusable(false);
			v.setClickable(false);
			v.setFocusableInTouchMode(false);
		}

		return v;
	}

	/**
	 * textview初期化
	 *
	 * @param v
	 */
	protected void initTextView(final TextView v) {
		// Color.parseColor throws IllegalArgumentException if TEXT_COLOR_DEFAULT is not a colour
		// string it can read.
		v.setTextColor(Color.parseColor(Attribute.TEXT_COLOR_DEFAULT));
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, Attribute.TEXT_SIZE_DEFAULT.floatValue());
		v.setLines(1);
		v.setSingleLine(true);
		v.setInputType(InputType.TYPE_CLASS_TEXT);
		v.setGravity(Gravity.NO_GRAVITY);
		v.setPadding(0, 5, 0, 5);
	}

	/**
	 * @param v
	 */
	protected void createViewBase(final View v) {

		final ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);
		v.setLayoutParams(lay);

		if (mLayoutMode == LAYOUT_BUILD) {
			v.setFocusable(false);
			v.setClickable(false);
			v.setFocusableInTouchMode(false);
		}

		v.setPadding(0, 5, 0, 5);
	}

	/**
	 * エンティティを返す
	 *
	 * @return エンティティ
	 */
	public ControlsEntity toEntity() {
		return mControlsEntity;
	}

	/**
	 * エンティティを生成します。コンストラクタでControlsEntityにnullが設定された際に呼び出されます。
	 */
	private void createEntity() {
		mControlsEntity = new ControlsEntity();
		mControlsEntity.setType(mType);
		createAttributeBase();
	}

	/**
	 * Defaults are filled in two stages: the subclass hook adds type-specific values first, then
	 * the shared size, margin and newline defaults are appended.
	 */
	private void createAttributeBase() {
		final Attribute attribute = new Attribute();

		initAttribute(attribute);

		attribute.append(Attribute.LAYOUT_WIDTH_INDEX, Attribute.LAYOUT_SIZE_DEFAULT_WIDTH);
		attribute.append(Attribute.LAYOUT_HEIGHT_INDEX, Attribute.LAYOUT_SIZE_DEFAULT_HEIGHT);
		attribute.append(Attribute.MARGIN_TOP_INDEX, Attribute.MARGIN_DEFAULT_TOP);
		attribute.append(Attribute.MARGIN_RIGHT_INDEX, Attribute.MARGIN_DEFAULT_RIGHT);
		attribute.append(Attribute.MARGIN_BOTTOM_INDEX, Attribute.MARGIN_DEFAULT_BOTTOM);
		attribute.append(Attribute.MARGIN_LEFT_INDEX, Attribute.MARGIN_DEFAULT_LEFT);

		attribute.append(Attribute.SHOW_NEWLINE, Attribute.SHOW_NEWLINE_DEFAULT);

		// set attribute
		if (mControlsEntity == null) {
			mControlsEntity = new ControlsEntity();
		}

		mControlsEntity.setAttr(attribute.getAttribute());
		mAttribute = attribute;
	}

	/**
	 * エンティティのビューを作成して返す
	 *
	 * @param item
	 * @param context
	 * @param layoutMode
	 *            LAYOUT_BUILDは作成モード
	 * @return ビュー
	 */
	public static AbstractControl createViewFromEntity(
		final ControlsEntity item,
		final Context context,
		final int layoutMode
	) {
		// An entity type outside the seven TYPE_ constants matches no case, leaves control null
		// and makes the setViewAttributeFromEntity call below throw NullPointerException.
		AbstractControl control = null;
		final int type = item.getType();

		switch (type) {
			case TYPE_EDIT_TEXT:
				control = new EditTextControl(context, layoutMode, item);
				break;

			case TYPE_TEXT_VIEW:
				control = new TextViewControl(context, layoutMode, item);
				break;

			case TYPE_DATE:
				control = new DatePickerControl(context, layoutMode, item);
				break;

			case TYPE_TIME:
				control = new TimePickerControl(context, layoutMode, item);
				break;

			case TYPE_SPINNER:
				control = new SelectItemControl(context, layoutMode, item);
				break;

			case TYPE_NUMBER:
				control = new NumberPickerControl(context, layoutMode, item);
				break;

			case TYPE_SLIDER:
				control = new SliderControl(context, layoutMode, item);
				break;
		}

		// The subclass constructor has already parsed the entity into mAttribute; this parses it
		// again into a separate Attribute that ends up on the view tag.
		control.setViewAttributeFromEntity(item);

		return control;
	}

	/**
	 * @param item
	 */
	private void setEntity(final ControlsEntity item) {
		mControlsEntity = item;
	}

	/**
	 * エンティティ情報からビューにデータを設定します。
	 *
	 * @param item
	 */
	private void setViewAttributeFromEntity(final ControlsEntity item) {
		final Attribute attribute = buildEntityToAttributeMap(item);

		// Only view mode applies stored size and padding; build mode keeps the layout from
		// initView. getLayoutParams is non-null here because initView always set it.
		if (mLayoutMode == LAYOUT_VIEW) {
			mView.getLayoutParams().height = attribute.getInteger(Attribute.LAYOUT_HEIGHT_INDEX, ViewGroup.LayoutParams.WRAP_CONTENT);
			mView.getLayoutParams().width = attribute.getInteger(Attribute.LAYOUT_WIDTH_INDEX, ViewGroup.LayoutParams.MATCH_PARENT);

			// Each of the four setPadding calls replaces one side and rereads the other three from
			// the view, so every side ends up taken from its attribute or its PADDING_DEFAULT_
			// value; for example a stored top of 10 with nothing else gives top 10 and default
			// right, bottom and left.
			int top = attribute.getInteger(Attribute.PADDING_TOP_INDEX, Attribute.PADDING_DEFAULT_TOP);
			int left = mView.getPaddingLeft();
			int right = mView.getPaddingRight();
			int bottom = mView.getPaddingBottom();

			mView.setPadding(left, top, right, bottom);

			top = mView.getPaddingTop();
			left = mView.getPaddingLeft();
			right = attribute.getInteger(Attribute.PADDING_RIGHT_INDEX, Attribute.PADDING_DEFAULT_RIGHT);
			bottom = mView.getPaddingBottom();

			mView.setPadding(left, top, right, bottom);

			top = mView.getPaddingTop();
			left = mView.getPaddingLeft();
			right = mView.getPaddingRight();
			bottom = attribute.getInteger(Attribute.PADDING_BOTTOM_INDEX, Attribute.PADDING_DEFAULT_BOTTOM);

			mView.setPadding(left, top, right, bottom);

			top = mView.getPaddingTop();
			left = attribute.getInteger(Attribute.PADDING_LEFT_INDEX, Attribute.PADDING_DEFAULT_LEFT);
			right = mView.getPaddingRight();
			bottom = mView.getPaddingBottom();

			mView.setPadding(left, top, right, bottom);
		}

		// getPostMsg casts this tag and reads it without a check, so a control made by the
		// constructor alone, without this step, makes getPostMsg throw NullPointerException.
		mView.setTag(R.string.tag_attribute, attribute);

		setViewAttributeFromEntityView(attribute);
	}

	/**
	 * Viewの属性に対してエンティティの属性を設定します。
	 *
	 * @param attribute
	 *            属性マップ
	 */
	protected abstract void setViewAttributeFromEntityView(Attribute attribute);

	/**
	 * 初期属性値を追加します。
	 */
	protected abstract void initAttribute(Attribute attribute);

	/**
	 * エンティティから属性マップを作成します
	 *
	 * @param item
	 * @return
	 */
	protected Attribute buildEntityToAttributeMap(final ControlsEntity item) {
		// Both splitters go to String.split and so are read as regular expressions; a piece
		// without the parameter splitter becomes a name with an empty value, text after a second
		// splitter is dropped, and a null attribute string throws NullPointerException.
		final Attribute attribute = new Attribute();

		final String attrs = item.getAttr();
		final String[] cs = attrs.split(Attribute.ATTR_SPLITTER);

		for (final String c : cs) {
			final String[] attrArray = c.split(Attribute.ATTR_PARAM_SPLITTER);

			final String name = attrArray[0];
			String value = "";
			if (attrArray.length > 1) {
				value = attrArray[1];
			}

			attribute.add(name, value);
		}

		return attribute;
	}

	/**
	 * #を含まない色HTMLコードを、#を含むように置換して色に変換します。 すでに#を含む場合はそのまま変換します。
	 *
	 * @param value
	 * @return 色の値
	 */
	public static int parseColor(String value) {
		// A # anywhere in the string skips the prefix, so ff0000 becomes #ff0000; Color.parseColor
		// throws IllegalArgumentException for strings it cannot read.
		if (value.indexOf("#") < 0) {
			value = "#" + value;
		}

		final int color = Color.parseColor(value);

		return color;
	}

	/**
	 * ビューを返す
	 *
	 * @return
	 */
	public View getView() {
		return mView;
	}

	/**
	 * フォームのビューグループから最終的な投稿メッセージに変換します。
	 *
	 * @param viewGroup
	 * @return
	 */
	public static String getPostMsg(final ViewGroup viewGroup) {
		final StringBuilder result = new StringBuilder();

		final int size = viewGroup.getChildCount();

		// Only direct children are visited; views nested inside child groups are not searched.
		for (int i = 0; i < size; i++) {
			final View v = viewGroup.getChildAt(i);

			if ((v.getTag(R.string.tag_control) != null) && (v.getTag(R.string.tag_control) instanceof AbstractControl)) {
				final Attribute attr = (Attribute) v.getTag(R.string.tag_attribute);
				final int outputLabel = attr.getInteger(Attribute.OUTPUT_LABEL_INDEX, Attribute.OUTPUT_LABEL_DEFAULT);

				// A control adds text only when its OUTPUT_LABEL attribute is 1, and gets the
				// platform line separator after it only when SHOW_NEWLINE is 1.
				if (outputLabel == 1) {
					final AbstractControl abstractControl = (AbstractControl) v.getTag(R.string.tag_control);
					String label = abstractControl.toPostString(v);

					// 改行を追加
					final int showNewLine = attr.getInteger(Attribute.SHOW_NEWLINE, Attribute.SHOW_NEWLINE_DEFAULT);

					if (showNewLine == 1) {
						label += System.getProperty("line.separator");
					}

					result.append(label);
				}
			}
		}

		// Template parsing runs once over the joined text of all controls, not per control.
		final PostModel postModel = new PostModel(viewGroup.getContext());
		final String postMsg = postModel.parseTemplate(result.toString());

		return postMsg;
	}

	/**
	 * エンティティーからフォームコントロールの名称を取得します。
	 * 
	 * @param context
	 * @param entity
	 * @return タイプ名
	 */
	public static String getTypeName(final Context context, final ControlsEntity entity) {
		// Builds a full control in build mode just to ask its name, so an unknown type throws
		// NullPointerException here too.
		final AbstractControl control = createViewFromEntity(entity, context, LAYOUT_BUILD);

		return control.getName();
	}

	/**
	 * textviewのhintデフォルト設定
	 *
	 * @param view
	 */
	protected void setDesignHint(final TextView view, final Attribute attribute) {
		final String value = view.getText().toString();

		// Runs always in build mode, and in view mode only when the view already has text. The
		// value used is the text, or the control_type_text_view_hint resource when the text is
		// empty, and a non-empty hint attribute overrides both. Example: view mode, text abc, no
		// hint gives hint abc and leaves the text; build mode, empty text, no hint sets both hint
		// and text to the parsed resource string.
		if ((mLayoutMode == LAYOUT_BUILD) || !StringUtil.isEmpty(value)) {
			final String hint = attribute.getString(Attribute.HINT_INDEX, Attribute.HINT_DEFAULT);

			String tempValue = value;

			if (StringUtil.isEmpty(value)) {
				tempValue = mContext.getString(R.string.control_type_text_view_hint);
			}

			if (!hint.equals("")) {
				tempValue = hint;
			}

			view.setHint(parseTemplate(tempValue));

			if (StringUtil.isEmpty(view.getText().toString())) {
				view.setText(parseTemplate(tempValue));
			}
		}
	}

	/**
	 * コントロールで用いる属性値はここで返します。 AstractControlで用いるわけではないですが利便性のため
	 *
	 * @return 属性値
	 */
	public Attribute getAttribute() {
		return mAttribute;
	}

	/**
	 * 属性値のAttributeオブジェクトを返します
	 * @return
	 */
	public Attribute getAttributeHolder() {
		toEntity();
		return mAttribute;
	}

	/**
	 * コントロールの名称を取得します。
	 *
	 * @return
	 */
	public abstract String getName();

	public abstract String getIcon();

	/**
	 * 投稿用メッセージを生成します。
	 *
	 * @return
	 */
	protected abstract String toPostString(View view);

	/**
	 * View生成
	 *
	 * @return
	 */
	protected abstract View createView();


}
