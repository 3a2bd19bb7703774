/*
 * Decides whether the user may use a feature or a market, and reacts to the result.
 * checkFunctionPermission looks up a product code in the function list held by the first entry of
 * the shared subscription cache from AccountManager. When that cache is empty, it first fills it
 * from the stored function subscriptions. Market checks go through checkMarketPermission: free
 * markets pass, and the rest are sent to resolveAccessLevel, which as written returns 1. Results
 * use 1 for granted, 0 for denied and 2 for login needed, and handleAccessResult turns 0 into the
 * contact dialog and 2 into the login screen.
 */
package app.util;

import android.content.Context;

import app.bus.callback.OnActionListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.market.data.MarketDataLoader;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.widget.dialog.DialogUtils;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 功能权限统一入口工具类
 * <ul>
 *     <li>
 *     1. checkFunctionPermission() 检测功能权限
 *     </li>
 *     <li>
 *     2. checkStockListPermission() 检测股票列表权限
 *     </li>
 *     <li>
 *     3. isFunctionEnabled() 检测市场权限是否开启
 *     </li>
 * </ul>
 * 权限结果：1 有权限，0 无权限，2 需要登录
 */
public final class FeatureAccessUtil {

	/**
	 * 用SP缓存中的功能列表构建订阅配置
	 * @param context Context实例
	 */
	private static SubscribeConfigBean buildSubscribeConfig(Context context) {
		// The function list is read fresh from AccountManager.getFunSubscribes on each call, and
		// the new bean carries only that list.
		SubscribeConfigBean info = new SubscribeConfigBean();
		info.setFun(AccountManager.getFunSubscribes(context));
		return info;

	}

	/**
	 * 检测功能权限
	 * @param context Context实例
	 * @param code 需要检测的功能代码
	 * @return 权限结果:
	 * <ol>
	 *     <li>无权限：0</li>
	 *     <li>有权限：1</li>
	 * </ol>
	 */
	public static int checkFunctionPermission(Context context, String code) {
		try {
			List<SubscribeConfigBean.FunBean> funs;
			// The lock is taken on the object returned by getSubscribeCache. This makes the empty
			// check, the put and the reads of entry 0 one step for threads that share that object,
			// so two callers cannot both see it empty and each add an entry.
			synchronized (AccountManager.getSubscribeCache()) {
				if (AccountManager.getSubscribeCache().isEmpty()) { // 读取SP缓存数据
					SubscribeConfigBean info = buildSubscribeConfig(context);
					AccountManager.getSubscribeCache().put(info);
					funs = info.getFun();
					logPermissionInfo(context, "[判断功能权限：" + code + "] 无权限信息，使用SP缓存读取权限信息");
				} else { // 读取缓存
					SubscribeConfigBean info = AccountManager.getSubscribeCache().get(0);
					funs = info.getFun();
					// A cached entry whose list is null or empty is refilled in place from the
					// stored subscriptions, so later calls find the list on the same entry.
					if (funs == null || funs.isEmpty()) {
						funs = AccountManager.getFunSubscribes(context);
						info.setFun(funs);
						logPermissionInfo(context, "[判断功能权限：" + code + "] " + "使用SP缓存读取权限信息");
					}
				}
			}

			// A null or empty code skips the search and falls through to 0. Matching ignores case:
			// code "abc" grants access if any entry's product code is "ABC".
			if (funs != null
					&& funs.size() > 0 && !TextUtils.isEmpty(code)) {
				for (SubscribeConfigBean.FunBean fun : funs) {
					if (code.equalsIgnoreCase(fun.getProductCode())) {
						return 1;
					}
				}
			}
		} catch (Exception e) {
			// On any exception two messages are reported, this one with the exception text and the
			// no-permission one below, and 0 is returned.
			e.printStackTrace();
			logPermissionInfo(context, "[判断功能权限：" + code + "，无权限] 原因>>" + e.toString());
		}
		// Reached for every denial, including a filled list that holds no matching code.
		logPermissionInfo(context, "[判断功能权限：" + code + "，无权限] 原因>>当前没有权限信息");
		return 0;
	}

	/**
	 * 判断市场权限是否开启
	 * @param context Context实例
	 * @param marketID 需要检测的股票市场ID
	 * @return 权限结果:
	 * <ul>
	 *     <li>无权限（false）</li>
	 *     <li>有权限（true）</li>
	 * </ul>
	 */
	public static boolean isFunctionEnabled(Context context, int marketID) {
		return checkMarketPermission(context, marketID) == 1;
	}

	/**
	 * 检测股票列表权限
	 * @param context Context实例
	 * @param stockList 需要检测的股票列表
	 * @return 权限结果:
	 * <ol>
	 *     <li>无权限：0</li>
	 *     <li>有权限：1</li>
	 * </ol>
	 */

	public static int checkStockListPermission(Context context, List<SimpleStock> stockList) {
		// Only the first stock's market decides the result, and a null or empty list gives 0. For
		// example, a list whose first stock has marketId m gives the same result as
		// checkMarketPermission(context, m).
		if (stockList != null && stockList.size() > 0) {
			return checkMarketPermission(context, stockList.get(0).marketId);
		}
		return 0;
	}

	/**
	 * 显示非会员（无订阅）提示框
	 * @param context Context实例
	 * @param parent 父容器View
	 */
	public static void showContactUsDialog(Context context, View parent) {
		// Inflated with no parent, so the popup takes the MATCH_PARENT size given below instead of
		// a container's layout params.
		View contactUsView = LayoutInflater.from(context).inflate(R.layout.dialog_contact_us, null);
		final PopupWindow popupWindow = new PopupWindow(contactUsView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		View previewContainer = contactUsView.findViewById(R.id.contact_us_root_layout_id);
		View contactUsLayout = contactUsView.findViewById(R.id.layout_contact_us);
		TextView okTextView = contactUsView.findViewById(R.id.tv_ok);

		context.getResources().getDisplayMetrics();
		context.getString(R.string.contact_us_available_time);

		// One listener is shared by the root, the contact area and the OK text, so a tap on any of
		// them closes the popup.
		View.OnClickListener clickListener = builder -> popupWindow.dismiss();

		contactUsLayout.setOnClickListener(clickListener);
		previewContainer.setOnClickListener(clickListener);
		okTextView.setOnClickListener(clickListener);


		// Being focusable, with a transparent background and outside touches enabled, lets the
		// back key and taps outside the content dismiss the popup.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(() -> {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		});

		// Shown centred in the window that parent belongs to, so parent must already be attached
		// to a window.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * 判断地区股票权限
	 * @param context Context实例
	 * @param marketID 需要检测的股票市场ID
	 * @return 地区股票权限结果:
	 * <ol>
	 *     <li>无权限：0</li>
	 *     <li>有权限：1</li>
	 * </ol>
	 */
	public static int checkMarketPermission(Context context, int marketID) {
		// Free markets pass before resolveAccessLevel is consulted.
		if (MarketUtils.isFreeMarket(marketID)) {
			return 1;
		}
		return resolveAccessLevel(context, marketID) == 1
				? 1
				: 0;
	}

	/**
	 * Returns 1 for any market ID, so checkMarketPermission yields 1 for every input.
	 */
	private static int resolveAccessLevel(Context context, int marketID) {
		return 1;
	}

	private static void logPermissionInfo(Context context, String msg) {
		// Permission messages go out through the StatsReporter crash-report call, not a local log.
		StatsReporter.reportCrash(context, msg);
	}

	public static boolean isDebugServer(Context context) {
		// Server types 1 and 2 count as debug; a null current server counts as not debug.
		UrlConfigBean.Server server = AccountManager.getCurrentServer(context);
		if (server != null) {
			int type = server.getType();
			return type == 1 || type == 2;
		}
		return false;
	}

	/**
	 * 处理权限校验结果
	 * <ul>
	 *     <li>有权限则返回true</li>
	 *     <li>无权限（0）则展示提示框，需要登录（2）则转向登录页</li>
	 * </ul>
	 */
	public static boolean handleAccessResult(Context context, View parent, int result) {
		// Any result other than 0 or 2, including 1 and unknown values, returns true and shows no
		// UI.
		if (result == 0) {
			showContactUsDialog(context, parent);
			return false;
		} else if (result == 2) {
			LoginActivity.startLoginActivity(context);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 校验功能权限并处理结果
	 * @see FeatureAccessUtil#checkFunctionPermission(Context, String)
	 * @see FeatureAccessUtil#handleAccessResult(Context, View, int)
	 */
	public static boolean handleAccessCheck(Context context, View parent, String productCode) {
		// checkFunctionPermission only yields 0 or 1, so a false result here always means the
		// contact dialog has been shown.
		int result = checkFunctionPermission(context, productCode);
		return handleAccessResult(context, parent, result);
	}

	/**
	 * @see FeatureAccessUtil#checkFunctionPermission(Context,String)
	 */
	public static boolean hasAccess(Context context, String productCode) {
		if (checkFunctionPermission(context, productCode) == 1) {
			return true;
		}
		return false;
	}




	public static void checkSignAgreement(Context context, OnActionListener listener) {
		// An agreement value of 0 shows the risk protocol dialog first. Any other value continues
		// at once with onAction(0, "continue").
		if (AccountManager.getUserInfo(context).getSignAgreement() == 0) {
			DialogUtils.showRiskProtocol(context, (which, msg) -> {
				// After confirming, the continue callback waits for MarketDataLoader to finish its
				// async run with the session code, and it fires whatever data, code or message
				// that run returns.
				if (which == -1) {
					// 确定
					new MarketDataLoader().runAsync(context, AccountManager.getSessionCode(context), (data, code, message) -> {
						if (listener != null) {
							listener.onAction(0, "continue");
						}
					});
				} else {
					// 取消
					if (listener != null) {
						// Cancel reports -1 with "to login". With a null listener, both dialog
						// paths end silently.
						listener.onAction(-1, "to login");
					}
				}
			});



		} else {
			if (listener != null) {
				listener.onAction(0, "continue");
			}
		}
	}

}
