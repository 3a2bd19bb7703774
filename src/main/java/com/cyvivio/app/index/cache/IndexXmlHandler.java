/*
 * Builds an IndexFile from a SAX parse of the indicator XML. Elements are matched by lower-cased
 * local name. The root records file attributes, group1 sets the file's group name, and group2 and
 * index open a group and an indicator held in fields. defaultparam, param and line attach to the
 * open indicator. Closing an index files it into the open group and into result.indexes by id, and
 * closing group2 appends the group to result.groups. Most display text passes through a simplified
 * or traditional codec chosen once from the language setting at construction.
 */
package com.cyvivio.app.index.cache;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import app.util.ThemeUtil;
import com.cyvivio.app.main.index.entity.IndexDefaultParam;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.index.entity.IndexGroup;
import com.cyvivio.app.main.index.entity.IndexInfo;
import com.cyvivio.app.main.index.entity.IndexLine;
import com.cyvivio.app.main.index.entity.IndexParam;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IndexXmlHandler extends DefaultHandler {
	
	/**
	 * These hold the open group2 and index elements. They are set on start tags and cleared on end
	 * tags, so an index must be nested inside a group2 to be kept.
	 */
	private IndexGroup current_group;
	private IndexInfo current_index;
	private IndexFile result;	
	private IndexCodec codec;

	IndexXmlHandler(Context context) {
		// The codec is fixed for the handler's lifetime, so a language change takes effect only on
		// the next parse with a new handler.
		codec = isTraditionalChinese(context) ? IndexCodec.TRADITIONAL : IndexCodec.SIMPLIFIED;
	}

	/**
	 * This is null until startDocument runs, that is, before parse has been called.
	 */
	IndexFile getResult() { return result; }	

    void finishParsing() {}
    
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Each parse starts from a new IndexFile, discarding anything left from a previous
		// document.
		result = new IndexFile();
	}


	@Override
	public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
		String name = localName.toLowerCase();
		
		// The root is matched case-insensitively by upper-casing, so XMLDATA, xmldata and XmlData
		// all qualify.
		if ("XMLDATA".equals(localName.toUpperCase())) {
			result.version = attributes.getValue("version");
			result.app = attributes.getValue("app");
			result.data = attributes.getValue("data");
			result.codeType = attributes.getValue("codetype");
		} 
		
		else if ("group1".equals(name)) {
			result.groupName = codec.convert(attributes.getValue("name"));
		} 
		
		else if ("group2".equals(name)) {
			IndexGroup group = new IndexGroup();
			group.indexes = new ArrayList<IndexInfo>();
			group.name = codec.convert(attributes.getValue("name"));
			current_group = group;
		} 
		
		else if ("index".equals(name)) {
			IndexInfo index = new IndexInfo();			
			index.id = attributes.getValue("id");
			// code is the id passed through the codec, while id itself keeps the raw attribute
			// value that later serves as the key in result.indexes.
			index.code = codec.convert(index.id);
			index.desc = codec.convert(attributes.getValue("desc"));
			
			String _name = attributes.getValue("name");
			String _kind = attributes.getValue("kind");
			// A missing or empty name or kind falls back to the id before conversion. For example,
			// an index with id ABC and no name attribute takes its name from ABC.
			if (TextUtils.isEmpty(_name)) _name = index.id;
			if (TextUtils.isEmpty(_kind)) _kind = index.id;
			index.name = codec.convert(_name);
			index.kind = codec.convert(_kind);
			
			index.flag = attributes.getValue("flag");
			index.often = attributes.getValue("often");
			index.password = attributes.getValue("password");
			index.content = codec.convert(attributes.getValue("content"));
			index.help = codec.convert(attributes.getValue("help"));
			index.hotkey = attributes.getValue("hotkey");
			index.paramHelp = codec.convert(attributes.getValue("paramhelp"));
			// 加入保护类型
			index.protectedFlag = attributes.getValue("protected");
			index.time = attributes.getValue("time");
			index.stockType = attributes.getValue("indexStockType");

			index.effectiveTime = attributes.getValue("EffectiveTime");
			index.xday = attributes.getValue("xday");
			index.permitUser = attributes.getValue("permitUser");

			index.defaults = new ArrayList<IndexDefaultParam>();
			index.lines = new ArrayList<IndexLine>();
			index.params = new ArrayList<IndexParam>();
			
			current_index = index;
		}
		
		else if ("defaultparam".equals(name)) {
			IndexDefaultParam param = new IndexDefaultParam();
			param.name = attributes.getValue("name");
			param.desc = attributes.getValue("desc");
			param.max = attributes.getValue("max");
			param.min = attributes.getValue("min");
			param.defaultValue = attributes.getValue("default");
			// A defaultparam, param or line outside an open index is parsed and then dropped.
			if (current_index != null && current_index.defaults != null) 
				current_index.defaults.add(param);
		}
		
		else if ("param".equals(name)) {
			IndexParam param = new IndexParam();
			param.name = attributes.getValue("name");
			param.desc = codec.convert(attributes.getValue("desc"));
			param.max = attributes.getValue("max");
			param.min = attributes.getValue("min");
			param.defaultValue = attributes.getValue("default");
			param.showFlag = attributes.getValue("bshow");
			param.step = attributes.getValue("step");
			param.userClear = attributes.getValue("userclr");
			param.unit = codec.convert(attributes.getValue("unit"));
			if (current_index != null && current_index.params != null) 
				current_index.params.add(param);
		}
		
		else if ("line".equals(name)) {
			IndexLine line = new IndexLine();			
			line.y = attributes.getValue("y");
			if (current_index != null && current_index.lines != null) 
				current_index.lines.add(line);
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.toLowerCase();
		
		if ("group2".equals(name)) {
			if (current_group != null) {
				result.groups.add(current_group);
				current_group = null;
			}
		}
		else if ("index".equals(name)) {
			// An index closed with no open group2 is recorded nowhere, and current_index stays set
			// until the next index start tag replaces it.
			if (current_group != null) {
				current_index.groupName = current_group.name;
				current_group.indexes.add(current_index);
				result.indexes.put(current_index.id, current_index);				
				current_index = null;
			}
		}
	}

	private boolean isTraditionalChinese(Context context) {
		int language = ThemeUtil.getLanguageConfig(context);
		// A language value of 7 defers to the device. On API 24 and later only the first entry of
		// the locale list is checked, and older versions use the single configuration locale.
		// Otherwise, only the value 6 selects traditional.
		if(language == 7) {
			// 根据手机语言来判断
			Configuration configuration = context.getResources().getConfiguration();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				LocaleList locales = configuration.getLocales();
				// Locale.equals compares language, country, variant and script, so only a locale
				// equal to zh_TW matches. zh_HK, or a zh_TW locale carrying a script tag, does
				// not.
				return locales.size() > 0 && Locale.TRADITIONAL_CHINESE.equals(locales.get(0));
			} else {
				return Locale.TRADITIONAL_CHINESE.equals(configuration.locale);
			}
		} else {
			return language == 6;
		}
	}
}
