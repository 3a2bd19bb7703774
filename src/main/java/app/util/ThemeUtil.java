/*
 * Stores and applies appearance and language settings in preferences. Theme codes 1 to 6, kept
 * under "theme_data"/"theme_config" with a default of 3, pair a base with a colour: 1 and 2 are
 * black, 3 and 4 are white, and 5 and 6 are rose. Odd codes are red and even codes are green. The
 * getters derive names, styles and dark mode from that stored code. Language codes 5 (simplified),
 * 6 (traditional) and 7 (system) are stored under "language_config" and applied to a context and
 * its application context.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import app.util2.JsonUtils;
import app.util2.NumberUtils;
import app.util2.PreferenceUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.main.user.bean.AppConfigBean;

import dz.astock.shiji.R;

import java.util.Locale;

/**
 * 主题工具类
 */
public class ThemeUtil {


	/**
	 * 设置主题
	 * theme：1 黑红，2 黑绿，3 白红，4 白绿
	 */
	public static void applyTheme(Context context, int theme, boolean fullscreen) {
		// Codes 5, 6 and any other value leave the context's theme unchanged. setTheme only
		// affects views inflated afterwards, so this must run before setContentView.
		switch (theme) {
			case 1:
				if (fullscreen) {
					context.setTheme(R.style.AppTheme_Black_Red_FullScreen);
				} else {
					context.setTheme(R.style.AppTheme_Black_Red);
				}
				break;
			case 2:
				if (fullscreen) {
					context.setTheme(R.style.AppTheme_Black_Green_FullScreen);
				} else {
					context.setTheme(R.style.AppTheme_Black_Green);
				}
				break;
			case 4:
				if (fullscreen) {
					context.setTheme(R.style.AppTheme_White_Green_FullScreen);
				} else {
					context.setTheme(R.style.AppTheme_White_Green);
				}
				break;
			case 3:
				if (fullscreen) {
					context.setTheme(R.style.AppTheme_White_Red_FullScreen);
				} else {
					context.setTheme(R.style.AppTheme_White_Red);
				}
				break;
			default:
				break;
		}
	}

	public static void applyThemeWithoutFullScreen(Context context, int theme) {
		applyTheme(context, theme, false);
	}

	public static void setThemeInitialized(Context context, boolean isTheme) {
		PreferenceUtils.putBoolean(context, "sp_data", "isInitTheme", isTheme);
	}

	public static boolean isThemeInitialized(Context context) {
		// Defaults to true when nothing is stored, and lives in "sp_data" rather than
		// "theme_data".
		return PreferenceUtils.getBoolean(context, "sp_data", "isInitTheme", true);
	}

	/**
	 * Unknown codes fall back to the white name, the same as 3 and 4.
	 */
	public static String getThemeName(Context context, int theme) {
		switch (theme) {
			case 1:
			case 2:
				return context.getResources().getString(R.string.set_theme_black);
			case 3:
			case 4:
				return context.getResources().getString(R.string.set_theme_white);
			case 5:
			case 6:
				return context.getResources().getString(R.string.set_theme_rose);
		}
		return context.getResources().getString(R.string.set_theme_white);
	}

	public static String getThemeStyleName(Context context) {
		String themeName;
		// Reads the stored code, so the result follows setThemeConfig rather than the theme set on
		// a context. Codes 3, 4 and unknown codes give "light".
		int theme = ThemeUtil.getThemeConfig(context);
		switch (theme) {
			case 1:
			case 2:
				themeName = "dark";
				break;
			case 5:
			case 6:
				themeName = "red";
				break;
			default:
				themeName = "light";
				break;
		}
		return themeName;
	}

	public static int getThemeConfig(Context context) {
		// Code 3, white with red, is used when nothing is stored.
		return PreferenceUtils.getInt(context, "theme_data", "theme_config", 3);
	}

	public static void setThemeConfig(Context context, int theme) {
		PreferenceUtils.putInt(context, "theme_data", "theme_config", theme);
	}

	public static String getUpDownColorName(Context context) {
		String themeName;
		int theme = ThemeUtil.getThemeConfig(context);
		// Codes 2, 4 and 6 give "green"; all others, including unknown codes, give "red".
		switch (theme) {
			case 2:
			case 4:
			case 6:
				themeName = "green";
				break;
			default:
				themeName = "red";
				break;
		}
		return themeName;
	}

	public static boolean isDarkMode(Context context){
		int theme = ThemeUtil.getThemeConfig(context);
		// Uses the same test as isBlackTheme: only codes 1 and 2 count as dark.
		return 1 == theme || 2 == theme;
	}

	public static boolean isBlackTheme(Context context) {
		int theme = ThemeUtil.getThemeConfig(context);
		return theme == 2 || theme == 1;
	}


	public static int getRegionCodeDefault(Context context) {
		// chooseLanguageTag returns its third argument, so this parses "0" and returns 0.
		return NumberUtils.parseInt(chooseLanguageTag(context, "1", "0"));
	}

	/**
	 * The language parameter that requests send; the same as getSimplifiedLanguageTag.
	 */
	public static String getLanguageForParams(Context context) {
		return getSimplifiedLanguageTag(context);
	}

	public static String getSimplifiedLanguageTag(Context context) {
		// chooseLanguageTag ignores the context and the traditional value, so this returns
		// "zh-Hans" for any locale.
		return chooseLanguageTag(context, "zh-Hant", "zh-Hans");
	}

	/**
	 * 目前总是返回简体参数
	 */
	public static String chooseLanguageTag(
			Context context,
			String traditional,
			String simplified) {
		return simplified;
	}

	/**
	 * 是否启用自定义语言，目前总是false
	 */
	public static boolean isCustomLocaleEnabled(Context context) {
		return false;
	}

	/**
	 * 根据语言配置设置语言
	 */
	public static void applySavedLocale(Context context) {
		// Applied to the given context and to the application context, so resources read through
		// either one reflect the stored language.
		int type = getLanguageConfig(context);
		applyLocale(context, type);
		applyLocale(context.getApplicationContext(), type);
	}

	/**
	 * 设置语言：5 简体，6 繁体，7 跟随系统
	 */
	public static void applyLocale(Context context, int type) {
		Resources resources = context.getResources();
		// The Configuration from getResources is changed in place, then updateConfiguration pushes
		// it back with the current display metrics.
		Configuration configuration = resources.getConfiguration();
		PrintUtils.debugLogger.i("ThemeUtil", "context=" + context + ", type=" + getLanguageName(context, type)
				+ ", locale=" + configuration.locale.toString());

		// Types other than 5, 6 and 7 keep the current locale but still reapply the configuration.
		if (type == 5) {
			configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
		} else if (type == 6) {
			configuration.setLocale(Locale.TRADITIONAL_CHINESE);
		} else if (type == 7) {
			configuration.setLocale(Locale.getDefault());
		}

		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	public static String getLanguageName(Context context, int type) {
		if (type == 5) {
			return context.getResources().getString(R.string.set_language_simple);
		} else if (type == 6) {
			return context.getResources().getString(R.string.set_language_traditional);
		} else if (type == 7) {
			return context.getResources().getString(R.string.set_language_auto);
		}

		// Unknown types get the follow-system label, matching the default of getLanguageConfig.
		return context.getResources().getString(R.string.set_language_auto);
	}

	/**
	 * 获取保存的语言配置，默认跟随系统（7）
	 */
	public static int getLanguageConfig(Context context) {
		try {
			return PreferenceUtils.getInt(context, "theme_data", "language_config", 7);
		}catch (Exception e){
			// If the read throws, the follow-system value 7 is returned.
			return 7;
		}
	}

	public static void setLanguageConfig(Context context, int type) {
		PreferenceUtils.putInt(context, "theme_data", "language_config", type);
	}

	/**
	 * 根据系统语言判断是否为简体中文。true：简体中文，false：非简体中文
	 */
	public static boolean isSimplifiedChineseLocale(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		try {
			// Matches on the lowercased Locale.toString: "zh_CN" becomes "zh_cn", and a script
			// form such as "zh_CN_#Hans" contains "hans". The identity tests also catch the shared
			// constants.
			String language = locale.toString().toLowerCase();
			if (language.startsWith("zh_cn") || language.contains("hans")
					|| locale == Locale.SIMPLIFIED_CHINESE || locale == Locale.CHINA) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null locale makes toString throw, and the identity tests then give false.
			return locale == Locale.SIMPLIFIED_CHINESE || locale == Locale.CHINA;
		}
		return false;
	}

	/**
	 * 根据系统语言判断是否为繁体中文。true：繁体中文，false：非繁体中文
	 */
	public static boolean isTraditionalChineseLocale(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		try {
			String language = locale.toString().toLowerCase();
			// Matches "zh_TW" or any form with a Hant script. Plain "zh_HK" without a script does
			// not match.
			if (language.startsWith("zh_tw") || language.contains("hant")
					|| locale == Locale.TRADITIONAL_CHINESE) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return locale == Locale.TRADITIONAL_CHINESE;
		}
		return false;
	}

	public static void setFontSize(Context context, int size) {
		PreferenceUtils.putInt(context, "theme_data", "font_size", size);
	}

	/**
	 * 系统语言与App设定不一致时，重新设置语言
	 */
	public static void fitLanguageConfig(Context mContext) {
		boolean isChinaVersion = isCustomLocaleEnabled(mContext);
		boolean is_use_simple_ch = isSimplifiedChineseLocale(mContext);
		// isCustomLocaleEnabled returns false, so unmatched reduces to whether the current locale
		// is traditional Chinese. For example, a "zh_TW" locale triggers a reapply of the saved
		// language.
		boolean unmatched = (isChinaVersion && is_use_simple_ch) || (!isChinaVersion && isTraditionalChineseLocale(mContext));
		if(unmatched) {
			PrintUtils.debugLogger.d("ThemeUtil", "fitLanguageConfig() >>" + "系统语言与App设定不一致，重新设置语言！");
			applySavedLocale(mContext);
		}
	}

	public static int getFontSize(Context context) {
		// The font size code defaults to 2, and the live font size below defaults to 15.
		return PreferenceUtils.getInt(context, "theme_data", "font_size", 2);
	}

	public static int getLivingFontSize(Context context) {
		return PreferenceUtils.getInt(context, "theme_data", "living_font_size", 15);
	}

	public static void setLivingFontSize(Context context, int size) {
		PreferenceUtils.putInt(context, "theme_data", "living_font_size", size);
	}

	public static String getLivingFontColor(Context context) {
		// Returns "#212121" when nothing is stored. Values from setLivingFontColor are stored as
		// given, without checks.
		return PreferenceUtils.getStringOrDefault(context, "theme_data", "living_font_color", "#212121");
	}

	public static void setLivingFontColor(Context context, String color) {
		PreferenceUtils.putString(context, "theme_data", "living_font_color", color);
	}

	public static String getLivingFontBg(Context context) {
		return PreferenceUtils.getStringOrDefault(context, "theme_data", "living_font_bg", "#F6F6F6");
	}

	public static void setLivingFontBg(Context context, String bg) {
		PreferenceUtils.putString(context, "theme_data", "living_font_bg", bg);
	}

	public static AppConfigBean getCodeLogin(Context context) {
		String json = PreferenceUtils.getString(context, "theme_data", "code_login");
		// An empty string or "{}" yields null, so callers must handle null. Any other text is
		// parsed by JsonUtils.
		if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
			return JsonUtils.fromJson(json, AppConfigBean.class);
		} else {
			return null;
		}
	}

	public static void setCodeLogin(Context context, AppConfigBean bean) {
		String json = JsonUtils.toJson(bean);
		PreferenceUtils.putString(context, "theme_data", "code_login", json);
	}

	public static void applyOfflineDialogTheme(Context context) {
		int theme = ThemeUtil.getThemeConfig(context);
		// Codes 1 and 2 get the black offline dialog style. Every other code, including 5 and 6,
		// gets the white one.
		switch (theme) {
			case 1:
			case 2:
				context.setTheme(R.style.AppTheme_Black_OfflineDialog);
				break;
			default:
				context.setTheme(R.style.AppTheme_White_OfflineDialog);
				break;
		}
	}

	public static int mapThemeConfig(int type, int theme) {
		final int result;
		// Moves a theme code to another base while keeping its red or green colour. Type 0 maps to
		// white (1 and 5 become 3; 2 and 6 become 4). Type 1 maps to black (3 and 5 become 1; 4
		// and 6 become 2). Type 2 maps to 5 or 6. A code already in the target set, or any unknown
		// type, returns the theme unchanged. For example, mapThemeConfig(2, 4) gives 6 and
		// mapThemeConfig(0, 3) gives 3.
		switch (type) {
			case 0: // 转为白色主题
				if (theme == 1) {
					result = 3;
				} else if (theme == 2) {
					result = 4;
				} else if (theme == 5) {
					result = 3;
				} else if (theme == 6) {
					result = 4;
				} else {
					result = theme;
				}
				break;
			case 1: // 转为黑色主题
				if (theme == 3) {
					result = 1;
				} else if (theme == 4) {
					result = 2;
				} else if (theme == 5) {
					result = 1;
				} else if (theme == 6) {
					result = 2;
				} else {
					result = theme;
				}
				break;
			case 2: // 转为主题5、6
				if (theme == 1 || theme == 3) {
					result = 5;
				} else if (theme == 2 || theme == 4) {
					result = 6;
				} else {
					result = theme;
				}
				break;
			default:
				result = theme;
				break;

		}

		return result;
	}
}
