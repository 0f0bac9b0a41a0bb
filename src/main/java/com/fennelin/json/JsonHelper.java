/*
 * Turns the reader app's server responses into model objects that extend BaseResult. Most
 * responses are JSON read with org.json; the update manifest is XML read with Android's pull
 * parser. Callers take the shared instance and pass a request type and the raw text to
 * parserWithTag, which picks the matching parser; some parsers are public and can be called
 * directly. Each parser turns resultCode and resultInfo into an error code and message, but the
 * success code and the failure behaviour differ: some rethrow, some return null, and some return
 * an object with a negative code. The constructor reads a channel string from resources, and the
 * balance parser passes the fetched balance to UserUtils.
 */
package com.fennelin.json;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.fennelin.ReaderApplication;
import com.fennelin.model.BookInfo;
import com.fennelin.model.BookInfoList;
import com.fennelin.model.BookPackage;
import com.fennelin.model.Chapter;
import com.fennelin.model.ChapterCatalog;
import com.fennelin.model.MaxChapter;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.reader.R;
import com.fennelin.reader.domain.BuyHistroy;
import com.fennelin.reader.domain.KeyWork;
import com.fennelin.reader.domain.PayHistroy;
import com.fennelin.reader.domain.UpdataInfo;
import com.fennelin.reader.network.RequestType;
import com.fennelin.reader.util.ConstantUtil;
import com.fennelin.reader.util.UserUtils;
import com.fennelin.tools.MyLogger;
import com.fennelin.user.UserManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * json解析具体实现
 *
 */
public class JsonHelper {
    private MyLogger logger = MyLogger.getLogger(JsonHelper.class.getSimpleName());

    private JsonHelper() {
        // Runs once, while the class initializes the static instance. It builds the XML tag name
        // that parseSystemVesion uses to find the download address.
        try {
            Context context = ReaderApplication.instance()
                    .getApplicationContext();
            // The tag is "apkurl-" followed by the channel string from resources, so each build
            // channel reads its own element from the same update manifest.
            apkUrlTag = "apkurl-"
                    + context.getResources().getString(R.string.qd_chanal);
        } catch (Exception e) {
            // If getting the context or the string throws, the fixed suffix is used instead. Both
            // branches assign apkUrlTag, so it holds a tag name once construction finishes.
            apkUrlTag = "apkurl-" + "fennelin";
        }
    }

    /**
     * Static fields initialize in source order, so this line runs the constructor before the
     * apkUrlTag declaration is reached. apkUrlTag has no initializer, so the value the constructor
     * wrote is kept; giving it an initializer would overwrite that value right afterwards.
     */
    private static JsonHelper instance = new JsonHelper();
    private static String apkUrlTag;

    /**
     * Returns the instance built at class load, shared by every caller. The only fields are the
     * logger, this instance and the tag, so no parse writes per-call state into fields.
     */
    public static JsonHelper getInstance() {
        return instance;
    }


    /**
     * 解析搜索书名返回内容
     */
    public BookInfo parseSearchBookInfoResponse(String responseData) {
        // Parses a page of search results. Any exception (bad JSON, a missing key or a non-numeric
        // string) is caught, and the returned BookInfo then carries code -5 with a fixed message.
        // Otherwise the code is the server's resultCode as a number, and recombooks is set only
        // when dataList is present.
        BookInfo book = new BookInfo();
        JSONArray jsonArray;
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            // resultCode arrives as a string and is converted with Integer.valueOf, so "0" becomes
            // 0. A non-numeric value throws and ends in the -5 branch below.
            int resultCode = Integer.valueOf(jsonObject
                    .getString("resultCode"));
            String resultInfo = jsonObject.getString("resultInfo");
            if (!jsonObject.isNull("dataList")) {
                int countPage = jsonObject.getInt("countPage");
                int countRow = jsonObject.getInt("countRow");
                List<BookInfo> lists = new ArrayList<BookInfo>();
                jsonArray = jsonObject.getJSONArray("dataList");
                for (int j = 0; j < jsonArray.length(); j++) {
                    BookInfo bookinfo = new BookInfo();
                    JSONObject bookJson = jsonArray.getJSONObject(j);
                    int oid = bookJson.getInt("oid");

                    String author = bookJson.getString("author");
                    String bookName = bookJson.getString("bookName");
                    String category = bookJson.getString("category");
                    String isContinue = bookJson.getString("isContinue");
                    int chargeMode = bookJson.getInt("chargeMode");
                    // isComplete and isContinue are read with getString and converted, so both 1
                    // and "1" in the JSON give 1. The book id comes from oid, and bid is kept
                    // separately as cpbid.
                    bookinfo.setIscomplete(Integer.valueOf(bookJson.getString("isComplete")));
                    int resType = bookJson.getInt("resType");
                    if (!bookJson.isNull("shortDesc")) {
                        String shordesc = bookJson.getString("shortDesc");
                        bookinfo.setSummary(shordesc);
                    }
                    int cpbid = bookJson.getInt("bid");
                    String bookicon = bookJson.getString("imgUrl");
                    if (!bookJson.isNull("url")) {
                        String url = bookJson.getString("url");
                        bookinfo.setUrl(url);
                    }
                    bookinfo.setIsContinue(Integer.valueOf(isContinue));
                    bookinfo.setBookId(oid + "");
                    // Every search result gets the same fixed tag id "57", unlike the list
                    // parsers, which take the tag from the response.
                    bookinfo.setTagid("57");
                    bookinfo.setBookName(bookName);
                    bookinfo.setCategory(category);
                    bookinfo.setAuthor(author);
                    bookinfo.setChargeMode(chargeMode);
                    bookinfo.setResType(resType);
                    bookinfo.setBookicon(bookicon);
                    bookinfo.setCpbid(cpbid);
                    lists.add(bookinfo);
                }
                book.setCountPage(countPage);
                book.setCountRow(countRow);
                book.setRecombooks(lists);
            }
            // The code and message are set only after the whole list has parsed. One bad entry
            // therefore sends the whole page to the -5 case, and the server's own code is lost.
            book.setErrorCode(resultCode);
            book.setErrorString(resultInfo);
        } catch (Exception e) {
            e.printStackTrace();
            book.setErrorCode(-5);
            book.setErrorString("服务器内存错误");
        }
        return book;
    }

    /**
     * 根据request类型，调用相应的解析方法
     *
     * @throws Exception
     */
    public BaseResult parserWithTag(int tag, String responseData)
            throws Exception {

        // Stays null for any tag without a case below. Callers must therefore handle a null result
        // as well as thrown exceptions and negative error codes.
        BaseResult result = null;

        // Several request types share a parser. The account reset and modify requests go through
        // parseBaseResult, which keeps the server code unchanged. The verify-code, password-reset
        // and upload requests go through parseBaseCode, where "1" means success.
        switch (tag) {
            case RequestType.USER_REG:
                result = parseRegisterResponse(responseData);
                break;
            case RequestType.USER_LOGING:
                result = parseLoginResponse(responseData);
                break;
            case RequestType.USER_MODIFYPWD:
                result = parseModifypwdResponse(responseData);
                break;
            case RequestType.USER_BALANCE:
                result = parseBalanceResponse(responseData);
                break;
            case RequestType.USER_BIND_VERIFYCODE:
                result = parseBaseCode(responseData);
                break;
            case RequestType.BOOK_CLASSLIST:
                result = parseBookInfoListResponse(responseData);
                break;
            case RequestType.BOOK_DETAIL:
                result = parseBookInfoResponse(responseData);
                break;
            case RequestType.BOOK_CATALOG:
                result = parserChapterCatalogsResponse(responseData);
                break;
            case RequestType.CHAPTER:
                result = parserChapterContentResponse(responseData);
                break;
            case RequestType.SEARCH:
                result = parseSearchBookInfoResponse(responseData);
                break;
            case RequestType.CONFIM_ORDER:
                // A confirmed order is parsed as chapter content, so its response must carry the
                // chapter fields that parser requires, such as id, cname, price, fee and
                // resultCode.
                result = parserChapterContentResponse(responseData);
                break;
            case RequestType.USER_RECHARGEHISTORY:
                result = parseRechargeHistory(responseData);
                break;
            case RequestType.USER_CONSUMEHISTORY:
                result = parseConsumeHistory(responseData);
                break;
            case RequestType.BOOK_COMMENT_LIST:
                // parseUserFeedback does not read the body. The comment-list and feedback requests
                // therefore yield code 0 whatever the server sent.
                result = parseUserFeedback(responseData);
                break;
            case RequestType.USER_FEEDBACK:
                result = parseUserFeedback(responseData);
                break;
            case RequestType.ADD_BOOK_COMMENT:
                result = parseAddBookCommentback(responseData);
                break;
            case RequestType.CHECK_SYS_VESION:
                result = parseSystemVesion(responseData);
                break;
            case RequestType.HOT_KEYWORD:
                result = parseKeyWork(responseData);
                break;
            case RequestType.USER_PASSWORD_RESET_CODE:
                result = parseBaseCode(responseData);
                break;
            case RequestType.USER_PASSWORD_RESET:
                result = parseBaseCode(responseData);
                break;
            //绑定手机号；
            case RequestType.USER_BIND_MOBILE:
                // Binding a phone uses parseBindMobileCode, whose success code is "2", not the "1"
                // that parseBaseCode expects for the verify-code request above.
                result = parseBindMobileCode(responseData);
                break;
            //获取首页数据
            case RequestType.INDEX_DATA_RECOMMEND:
                result = parseIndexResponse(responseData);
                break;
            //买包月
            case RequestType.BOOK_BUY_DOWNLOAD:
                result = parseBaseBuyBookResult(responseData);
                break;
            //获取包月章节
            case RequestType.BOOK_PACKAGE:
                result = parseBookPackageList(responseData);
                break;
            case RequestType.CHAPTER_BUY_DOWNLOAD:
                result = parseBaseResult(responseData);
                break;
            case RequestType.APPLY_RESET_ACCOUNT:
                result = parseBaseResult(responseData);
                break;
            case RequestType.RESET_ACCOUNT:
                result = parseBaseResult(responseData);
                break;
            case RequestType.APPLY_MOTIFY_ACCOUNT:
                result = parseBaseResult(responseData);
                break;
            case RequestType.MOTIFY_ACCOUNT:
                result = parseBaseResult(responseData);
                break;
            //最大章节号
            case RequestType.MAX_CHAPTER_SEQ:
                result = parserMaxChapterSeq(responseData);
                break;
            case RequestType.MM_DATA_UPLOAD:
                result = parseBaseCode(responseData);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * BaseResult 解析
     */
    private BaseResult parseBaseResult(String responseData) throws JSONException {

        // Copies resultInfo and resultCode without remapping success codes. A missing key raises
        // JSONException and a non-numeric code raises NumberFormatException; both reach the
        // caller.
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            BaseResult result = new BaseResult();
            result.setErrorString(jsonObject.getString("resultInfo"));
            result.setErrorCode(Integer.valueOf(jsonObject.getString("resultCode")));
            return result;

        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * BaseBookResult 解析
     *
     * @throws JSONException
     */
    private BaseResult parseBaseBuyBookResult(String responseData) throws JSONException {
        try {
            // Parses a purchase reply. The top-level code and message are always read. packageData
            // is optional, but when it is present, name, directory, url, iscomplete, packageSeq,
            // price, oid and id are all required, and a missing one throws to the caller.
            JSONObject jsonPackage = new JSONObject(responseData);
            BookPackage bpackage = new BookPackage();
            bpackage.setErrorString(jsonPackage.getString("resultInfo"));
            bpackage.setErrorCode(Integer.valueOf(jsonPackage.getString("resultCode")));
            if (!jsonPackage.isNull("packageData")) {
                // jsonPackage is reassigned to the nested object, so every read after this line
                // comes from packageData, not from the top level.
                jsonPackage = jsonPackage
                        .getJSONObject("packageData");
                String packname = jsonPackage.getString("name");
                bpackage.setName(packname);
                String direct = jsonPackage.getString("directory");
                String url = jsonPackage.getString("url");
                bpackage.setDirectory(direct);
                bpackage.setIsComplete(jsonPackage.getInt("iscomplete"));
                bpackage.setPackageSeq(jsonPackage.getInt("packageSeq"));
                bpackage.setPrice(jsonPackage.getInt("price"));
                bpackage.setOid(jsonPackage.getInt("oid"));
                bpackage.setUrl(url);
                bpackage.setId(jsonPackage.getInt("id"));
            }

            return bpackage;
        } catch (JSONException e) {
            throw e;
        }
    }

    /***
     * 获取包月章节列表的解析
     */
    private BaseResult parseBookPackageList(String responseData) {
        BookPackage bp;
        try {
            // Parses the list of download packages for a book. vipChapters and dataList are
            // optional. The code and message are read last, after the list, and a JSONException
            // anywhere makes the method return null.
            bp = new BookPackage();
            JSONObject jsonObject = new JSONObject(responseData);
            if (!jsonObject.isNull("vipChapters")) {
                bp.setVipChapters(jsonObject.getString("vipChapters"));
            }

            if (!jsonObject.isNull("dataList")) {
                List<BookPackage> lists = new ArrayList<BookPackage>();
                JSONArray jsonArray = jsonObject.getJSONArray("dataList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    BookPackage bpackage = new BookPackage();
                    JSONObject jsonPackage = jsonArray.getJSONObject(i);
                    String packname = jsonPackage.getString("name");
                    bpackage.setName(packname);
                    String direct = jsonPackage.getString("directory");
                    String url = jsonPackage.getString("url");
                    bpackage.setDirectory(direct);
                    bpackage.setIsComplete(jsonPackage.getInt("iscomplete"));
                    bpackage.setPackageSeq(jsonPackage.getInt("packageSeq"));
                    bpackage.setPrice(jsonPackage.getInt("price"));
                    bpackage.setOid(jsonPackage.getInt("oid"));
                    if (!jsonPackage.isNull("chapterDes")) {
                        bpackage.setChapterDes(jsonPackage.getString("chapterDes"));
                    }
                    bpackage.setUrl(url);
                    bpackage.setId(jsonPackage.getInt("id"));

                    // The display title is built from the package file name. Removing ".zip" and
                    // splitting on underscores turns "1_50.zip" into ["1", "50"] and the title
                    // "从1到50章". The name must still contain an underscore, because values[1] is
                    // read unchecked and the resulting exception is not a JSONException, so it is
                    // not caught here.
                    String[] values = packname.replaceAll(".zip", "").split("_");
                    bpackage.setTitle("从" + values[0] + "到" + values[1] + "章");
                    lists.add(bpackage);
                }
                bp.setDataLists(lists);
            }
            // resultCode is read after the list, so a failure in any package entry returns null
            // even when the server reported an error code.
            bp.setErrorString(jsonObject.getString("resultInfo"));
            bp.setErrorCode(Integer.valueOf(jsonObject.getString("resultCode")));
        } catch (JSONException e) {
            e.printStackTrace();
            bp = null;
        }
        return bp;
    }

    /**
     * 首页数据解析
     */
    private BaseResult parseIndexResponse(String responseData) {
        BookInfoList bookInfoList = new BookInfoList();
        try {
            // Parses the home page into four book sections. The server code and message are stored
            // first, and the sections are read only on success.
            JSONObject jsonObject = new JSONObject(responseData);
            String resultCode = jsonObject.getString("resultCode");
            String resultInfo = jsonObject.getString("resultInfo");
            bookInfoList.setErrorCode(Integer.valueOf(resultCode));
            bookInfoList.setErrorString(resultInfo);
            // Here success is the string "0", not the "1" most other parsers expect. Only then are
            // the arrays tagid1 to tagid4 read, and each one is required.
            if ("0".equals(resultCode)) {
                List<BookInfo> data1 = parseBookList(jsonObject
                        .getJSONArray("tagid1"));
                bookInfoList.setData1(data1);
                List<BookInfo> data2 = parseBookList(jsonObject
                        .getJSONArray("tagid2"));
                bookInfoList.setData2(data2);
                List<BookInfo> data3 = parseBookList(jsonObject
                        .getJSONArray("tagid3"));
                bookInfoList.setData3(data3);
                List<BookInfo> data4 = parseBookList(jsonObject
                        .getJSONArray("tagid4"));
                bookInfoList.setData4(data4);
            }
        } catch (Exception e) {
            // Any exception, including a missing section, replaces the server's code with -1.
            // Sections set before the failure stay on the object.
            bookInfoList.setErrorCode(-1);
            bookInfoList.setErrorString("数据格式错误");
        }
        return bookInfoList;
    }

    /**
     * 解析首页BookInfo内容
     */
    private List<BookInfo> parseBookList(JSONArray jsonArray) {
        // Parses one home-page section. Each book has its own try, so a bad entry is logged and
        // skipped while the rest are kept: three entries where the second lacks bookName give a
        // list of two.
        int length = jsonArray.length();
        List<BookInfo> datas = new ArrayList<BookInfo>();
        for (int i = 0; i < length; i++) {
            try {
                BookInfo bookinfo = new BookInfo();
                JSONObject bookJson = jsonArray.getJSONObject(i);
                // Home-page books carry their id under "id" and the author under "authorName",
                // unlike search results, which use "oid" and "author".
                int oid = bookJson.getInt("id");
                int isContinue = bookJson.getInt("isContinue");
                String author = bookJson.getString("authorName");
                String bookName = bookJson.getString("bookName");
                if (!bookJson.isNull("latestChapterName")) {
                    String latestChapterName = bookJson
                            .getString("latestChapterName");
                    bookinfo.setLastChapterName(latestChapterName);
                }
                if (!bookJson.isNull("tagid")) {
                    int tagid = bookJson.getInt("tagid");
                    bookinfo.setTagid(tagid + "");
                }
                if (!bookJson.isNull("shortdesc")) {
                    String shordesc = bookJson.getString("shortdesc");
                    bookinfo.setSummary(shordesc);
                }
                String category = bookJson.getString("bookTypeName");
                String url = bookJson.getString("url");
                // isComplete and chargeMode are optional. When either is absent its setter is not
                // called, and the BookInfo keeps the value it had after construction.
                if (!bookJson.isNull("isComplete")) {
                    int chapterstatus = bookJson.getInt("isComplete");
                    bookinfo.setIscomplete(chapterstatus);
                }
                if (!bookJson.isNull("chargeMode")) {
                    int chargeMode = bookJson.getInt("chargeMode");
                    bookinfo.setChargeMode(chargeMode);
                }
                bookinfo.setBookId(oid + "");
                bookinfo.setBookName(bookName);
                bookinfo.setCategory(category);
                bookinfo.setAuthor(author);
                bookinfo.setIsContinue(isContinue);
                bookinfo.setBookicon(url);
                datas.add(bookinfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return datas;
    }

    /**
     * 评论返回解析
     */
    private BaseResult parseAddBookCommentback(String responseData) {
        BaseResult baseResult = null;
        try {
            // Maps the comment-post reply with the server code unchanged. Only a JSONException
            // reaches the fixed -1 result below; a non-numeric resultCode throws
            // NumberFormatException, which this method does not catch.
            JSONObject jsonObject = new JSONObject(responseData);
            String resultCode = jsonObject.getString("resultCode");
            String resultInfo = jsonObject.getString("resultInfo");
            baseResult = new BaseResult();
            baseResult.setErrorCode(Integer.valueOf(resultCode));
            baseResult.setErrorString(resultInfo);
            return baseResult;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        baseResult = new BaseResult();
        baseResult.setErrorCode(-1);
        baseResult.setErrorString("服务器内部错误!");
        return baseResult;
    }

    /**
     * 意见，误报反馈返回解析
     */
    private BaseResult parseUserFeedback(String responseData) {
        // Returns a new result with code 0 and no message. responseData is not read, so the
        // outcome does not depend on the body.
        BaseResult baseResult = new BaseResult();
        baseResult.setErrorCode(0);
        return baseResult;
    }

    /**
     * 系统版本更新信息返回的解析
     */
    private BaseResult parseSystemVesion(String responseData) {

        // Reads the update manifest, which is XML, not JSON. getBytes uses the platform default
        // charset, which on Android is UTF-8, and that matches the encoding given to the parser.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(
                responseData.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        UpdataInfo info = new UpdataInfo();
        // 获取服务器升级的版本号
        try {
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            // Walks the events until END_DOCUMENT and examines only start tags. nextText consumes
            // the element's text and leaves the parser on its end tag before next() is called.
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("version".equals(parser.getName())) {
                            String version = parser.nextText();
                            info.setVersion(version);
                        } else if ("versionCode".equals(parser.getName())) {
                            String versionCode = parser.nextText();
                            // versionCode must be an integer: "<versionCode>12</versionCode>" sets
                            // 12, while non-numeric text throws and the method returns null.
                            info.setVersionCode(Integer.parseInt(versionCode));
                        } else if ("description".equals(parser.getName())) {
                            String description = parser.nextText();
                            info.setDescription(description);
                        } else if (apkUrlTag.equals(parser.getName())) {
                            String apkurl = parser.nextText();
                            info.setApkurl(apkurl);
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
            // Code 0 is set only after the whole document has been read. Any exception on the way
            // makes the method return null instead of an object.
            info.setErrorCode(0);

        } catch (Exception e) {
            info.setErrorCode(-1);
            info = null;
        }
        return info;
    }

    /**
     * 获取关键字返回的解析
     */
    private BaseResult parseKeyWork(String responseData) {
        KeyWork key;
        try {
            // Hot keywords arrive as one string, split on pairs of hash marks, and each id is the
            // keyword's 1-based position: "love##war" gives id 1 "love" and id 2 "war". An absent
            // or empty keys field gives -1 with 没有数据, and any exception returns null.
            JSONObject jsonObject = new JSONObject(responseData);
            key = new KeyWork();
            if (!jsonObject.isNull("keys")) {
                String value = jsonObject.getString("keys");
                if (value != null && value.length() > 0) {
                    // The pattern matches exactly two hashes, so "a###b" splits into "a" and "#b",
                    // and a leading "##" gives an empty first keyword. String.split drops trailing
                    // empty pieces.
                    String[] keywords = value.split("[#]{2}");
                    int index = 1;
                    List<KeyWork> keys = new ArrayList<KeyWork>();
                    for (int i = 0; i < keywords.length; i++) {
                        KeyWork keyWork = new KeyWork();
                        keyWork.setId(index);
                        keyWork.setKeyword(keywords[i]);
                        index++;
                        keys.add(keyWork);
                    }
                    key.setKeys(keys);
                    key.setErrorCode(0);
                } else {
                    key.setErrorCode(-1);
                    key.setErrorString("没有数据");
                }
            } else {
                key.setErrorCode(-1);
                key.setErrorString("没有数据");
            }
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 绑定手机号返回的解析
     */
    private BaseResult parseBindMobileCode(String responseData) {
        BaseResult result = null;
        try {
            // Here success is resultCode "2", which becomes 0; every other code becomes -1 with
            // the server message. Any exception, including a missing resultCode or resultInfo,
            // returns null.
            result = new BaseResult();
            JSONObject jsonObject = new JSONObject(responseData);
            String resultCode = jsonObject.getString("resultCode");
            String resultInfo = jsonObject.getString("resultInfo");
            if ("2".equals(resultCode)) {
                result.setErrorString(resultInfo);
                result.setErrorCode(0);
            } else {
                result.setErrorCode(-1);
                result.setErrorString(resultInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 返回的是resultCode和结果的字符串
     */
    private BaseResult parseBaseCode(String responseData) {
        BaseResult result = null;
        try {
            // Generic reply mapping: "1" becomes 0 and any other code becomes -1. resultInfo is
            // optional and defaults to an empty string, but resultCode is required, and any
            // failure returns null.
            result = new BaseResult();
            JSONObject jsonObject = new JSONObject(responseData);
            String resultCode = jsonObject.getString("resultCode");
            String resultInfo = "";
            if (!jsonObject.isNull("resultInfo")) {
                resultInfo = jsonObject.getString("resultInfo");
            }
            if ("1".equals(resultCode)) {
                result.setErrorString(resultInfo);
                result.setErrorCode(0);
            } else {
                result.setErrorCode(-1);
                result.setErrorString(resultInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 消费历史返回解析
     */
    private BaseResult parseConsumeHistory(String responseData) {
        JSONObject jsonObject;
        BuyHistroy histroy = null;
        try {
            // Parses a page of consumption history. countPage, countRow, pageIndex, pagesize,
            // buyType, resultCode and resultInfo are all required at the top level, and any
            // exception returns null.
            jsonObject = new JSONObject(responseData);
            histroy = new BuyHistroy();
            int countPage = jsonObject.getInt("countPage");
            int countRow = jsonObject.getInt("countRow");
            int pageindex = jsonObject.getInt("pageIndex");
            int pagesize = jsonObject.getInt("pagesize");
            int buytype = jsonObject.getInt("buyType");
            String resultCode = jsonObject.getString("resultCode");
            String resultInfo = jsonObject.getString("resultInfo");
            histroy.setErrorCode(Integer.valueOf(resultCode));
            histroy.setErrorString(resultInfo);
            histroy.setCountPage(countPage);
            histroy.setCountRow(countRow);
            histroy.setPageindex(pageindex);
            histroy.setPagesize(pagesize);
            histroy.setBuytype(buytype);

            if (!jsonObject.isNull("dataList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("dataList");
                List<BuyHistroy> lists = new ArrayList<BuyHistroy>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    BuyHistroy buy = new BuyHistroy();
                    // jsonObject is reused for each item, so after this point it no longer refers
                    // to the top level. All top-level fields are therefore read before the loop.
                    jsonObject = jsonArray.getJSONObject(i);
                    buy.setBookid(jsonObject.getLong("bookid"));
                    String bookname = jsonObject.getString("bookname");
                    buy.setBookname(bookname);
                    buy.setBuytype(jsonObject.getInt("buytype"));
                    if (!jsonObject.isNull("fee")) {
                        // fee, sumfee and cpcount are read as generic values and turned into
                        // strings, so 30 and "30" both give 30. A decimal such as 1.5 fails
                        // Integer.valueOf and makes the whole method return null.
                        Object obj = jsonObject.get("fee");
                        if (obj != null) {
                            buy.setFee(Integer.valueOf(obj + ""));
                        }
                    }

                    if (!jsonObject.isNull("sumfee")) {
                        Object obj = jsonObject.get("sumfee");
                        if (obj != null) {
                            buy.setSumfee(Integer.valueOf(obj + ""));
                        }
                    }
                    if (!jsonObject.isNull("cpcount")) {
                        Object obj = jsonObject.get("cpcount");
                        if (obj != null) {
                            buy.setCpcount(Integer.valueOf(obj + ""));
                        }
                    }

                    lists.add(buy);
                }
                histroy.setLists(lists);
            }
        } catch (Exception e) {
            e.printStackTrace();
            histroy = null;
        }
        return histroy;
    }

    /**
     * 充值历史返回解析
     */
    private BaseResult parseRechargeHistory(String responseData) {
        JSONObject jsonObject;
        PayHistroy histroy = null;
        try {
            // Parses a page of recharge history. Every item must have money, time, way, userid and
            // result, with no optional fields, unlike consumption history, and any exception
            // returns null.
            histroy = new PayHistroy();
            jsonObject = new JSONObject(responseData);
            int countPage = jsonObject.getInt("countPage");
            int countRow = jsonObject.getInt("countRow");
            int pageindex = jsonObject.getInt("pageIndex");
            int pagesize = jsonObject.getInt("pagesize");
            int datatype = jsonObject.getInt("dataType");
            String resultCode = jsonObject.getString("resultCode");
            String resultInfo = jsonObject.getString("resultInfo");
            histroy.setErrorCode(Integer.valueOf(resultCode));
            histroy.setErrorString(resultInfo);
            histroy.setCountPage(countPage);
            histroy.setCountRow(countRow);
            histroy.setPageindex(pageindex);
            histroy.setPagesize(pagesize);
            histroy.setDataType(datatype);

            if (!jsonObject.isNull("dataList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("dataList");
                List<PayHistroy> datas = new ArrayList<PayHistroy>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject itemJson = jsonArray.getJSONObject(j);
                    PayHistroy payItem = new PayHistroy();
                    payItem.setMoney(itemJson.getInt("money"));
                    payItem.setTime(itemJson.getString("time"));
                    payItem.setWay(itemJson.getInt("way"));
                    payItem.setUserid(itemJson.getInt("userid"));
                    payItem.setResult(itemJson.getInt("result"));
                    datas.add(payItem);
                }
                histroy.setDatas(datas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            histroy = null;
        }
        return histroy;
    }

    /**
     * 修改密码返回解析
     */
    private BaseResult parseModifypwdResponse(String responseData)
            throws Exception {
        try {
            // Parses a password-change reply. On "1", pwd and userid are read from the top level,
            // not from a nested data object as in login, and the integer user id is stored as a
            // string. Other codes give -1, and exceptions propagate.
            JSONObject jsonObject = new JSONObject(responseData);
            User.LoginResponse response = new User.LoginResponse();
            String resultCode = jsonObject.getString("resultCode");
            if ("1".equals(resultCode)) {
                String authkey = jsonObject.getString("pwd");
                response.setPassword(authkey);
                int userid = jsonObject.getInt("userid");
                response.setUserId(userid + "");
                response.setErrorCode(0);
                String resultInfo = jsonObject.getString("resultInfo");
                response.setErrorString(resultInfo);
            } else {
                response.setErrorCode(-1);
                String resultInfo = jsonObject.getString("resultInfo");
                response.setErrorString(resultInfo);
            }
            return response;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取余额返回解析
     */
    private BaseResult parseBalanceResponse(String responseData)
            throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(responseData);

            User.UserBalanceResponse response = new User.UserBalanceResponse();

            String resultCode = jsonObject.getString("resultCode");
            if ("1".equals(resultCode)) {
                // On "1" the balance is passed to UserUtils.changerUserBalance before the response
                // is filled in. If resultInfo is then missing, the method throws after that call
                // has already run.
                String balance = jsonObject.getString("balance");
                UserUtils.changerUserBalance(balance);
                response.setBalance(balance);
                response.setErrorCode(0);
                String resultInfo = jsonObject.getString("resultInfo");
                response.setErrorString(resultInfo);
            } else {
                response.setErrorCode(-1);
                String resultInfo = jsonObject.getString("resultInfo");
                response.setErrorString(resultInfo);
            }
            return response;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 用户登录返回解析
     *
     * @throws Exception
     */
    private BaseResult parseLoginResponse(String responseData) throws Exception {
        try {
            // Parses a login reply. On "1" the user fields come from the nested data object: pwd,
            // id and regtype are required, account defaults to an empty string and mobile is
            // optional.
            JSONObject jsonObject = new JSONObject(responseData);

            User.LoginResponse response = new User.LoginResponse();

            String resultCode = jsonObject.getString("resultCode");
            if ("1".equals(resultCode)) {
                JSONObject obj = jsonObject.getJSONObject("data");
                String authkey = obj.getString("pwd");
                response.setPassword(authkey);
                int userid = obj.getInt("id");
                response.setUserId(userid + "");
                if (!obj.isNull("account")) {
                    response.setUserName(obj.getString("account"));
                } else {
                    response.setUserName("");
                }
                if (!obj.isNull("mobile")) {
                    response.setMobile(obj.getString("mobile"));
                }
                int regtype = obj.getInt("regtype");
                response.setRegistType(regtype);
                response.setErrorCode(0);
                String resultInfo = jsonObject.getString("resultInfo");
                response.setErrorString(resultInfo);
                // The balance must be an integer. A missing value sets ebi to 0. An empty string,
                // or a value such as "12.5" whose parse fails and is logged, leaves ebi unset, and
                // the login still succeeds.
                if (!obj.isNull("balance")) {
                    String balance = obj.getString("balance");
                    if (balance != null && !"".equals(balance)) {
                        try {
                            response.setEbi(Integer.valueOf(balance));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    response.setEbi(0);
                }
                // Marks the response as logged in and as a first login. isLogin later compares the
                // current user's state with this same constant.
                response.setUserState(ConstantUtil.USER_STATE_LOGIN);
                response.setIsFirstLogin(1);//第一次登陆成功
            } else {
                response.setErrorCode(-1);
                String resultInfo = jsonObject.getString("resultInfo");
                response.setErrorString(resultInfo);
            }
            return response;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 注册返回解析
     *
     * @throws Exception
     */
    private BaseResult parseRegisterResponse(String responseData)
            throws Exception {
        try {
            // Parses a registration reply. On "1" the fields come from the nested data object and
            // account defaults to an empty string. The success message is forced to an empty
            // string, whereas login keeps resultInfo.
            JSONObject jsonObject = new JSONObject(responseData);

            User.RegistInfoResponse response = new User.RegistInfoResponse();

            String resultCode = jsonObject.getString("resultCode");
            if ("1".equals(resultCode)) {
                JSONObject obj = jsonObject.getJSONObject("data");
                response.setId(obj.getInt("id"));
                response.setPwd(obj.getString("pwd"));
                if (obj.isNull("account")) {
                    response.setAccount("");
                } else {
                    response.setAccount(obj.getString("account"));
                }
                if (!obj.isNull("mobile")) {
                    String phone = obj.getString("mobile");
                    response.setPhoneNumber(phone);
                }
                response.setRegtype(obj.getInt("regtype"));
                response.setErrorCode(0);
                String resultInfo = "";
                response.setErrorString(resultInfo);
            } else {
                response.setErrorCode(-1);
                String resultInfo = jsonObject.getString("resultInfo");
                response.setErrorString(resultInfo);
            }
            return response;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 解析返回头
     *
     * @throws Exception
     */
    private void parserHeader(JSONObject jsonObject, BaseResult result) throws Exception {
        // Shared header mapping for the detail and catalog parsers. errorCodeText starts as "-1":
        // a resultCode of "1" makes it "0", any other code makes it "-1", and an absent resultCode
        // makes it "0". resultInfo is optional and defaults to an empty string.
        String errorCodeText = "-1";
        String resultInfo = "";
        try {
            if (!jsonObject.isNull("resultInfo")) {
                resultInfo = jsonObject.getString("resultInfo");
            }
            if (!jsonObject.isNull("resultCode")) {
                String resultCode = jsonObject.getString("resultCode");
                if ("1".equals(resultCode)) {
                    errorCodeText = "0";
                } else {
                    errorCodeText = "-1";
                }
            } else {
                errorCodeText = "0";
            }
            result.setErrorCode(0);
            result.setErrorString(resultInfo);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure is logged and rethrown wrapped in a new Exception, but the finally block
            // still writes the code chosen before the failure into the result.
            throw new Exception(e);
        } finally {
            // Runs on both paths and decides the final code, overriding the 0 set above. For
            // example, resultCode "3" leaves errorCodeText at "-1", so the result ends with -1.
            result.setErrorCode(Integer.parseInt(errorCodeText));
            result.setErrorString(resultInfo);
        }
    }

    /**
     * 图书列表返回解析
     *
     * @throws Exception
     */
    public BookInfo parseBookInfoListResponse(String responseData)
            throws Exception {
        BookInfo book = new BookInfo();
        JSONArray jsonArray;
        // Parses a book list page. countPage defaults to 1 when absent; countRow, pageIndex,
        // pagesize, tagid, resultCode and resultInfo are required. The server code is kept
        // unchanged, and any exception is rethrown, so a partly filled object never reaches the
        // caller.
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int countPage = 1;
            if (!jsonObject.isNull("countPage")) {
                countPage = jsonObject.getInt("countPage");
            }
            int countRow = jsonObject.getInt("countRow");
            int pageIndex = jsonObject.getInt("pageIndex");
            int pagesize = jsonObject.getInt("pagesize");
            String typeid = jsonObject.getString("tagid");
            String resultCode = jsonObject.getString("resultCode");
            String resultInfo = jsonObject.getString("resultInfo");
            book.setPagesize(pagesize);
            book.setTagid(typeid);
            book.setPageindex(pageIndex);
            book.setErrorCode(Integer.valueOf(resultCode));
            book.setErrorString(resultInfo);
            book.setCountPage(countPage);
            book.setCountRow(countRow);

            if (!jsonObject.isNull("dataList")) {
                List<BookInfo> lists = new ArrayList<BookInfo>();
                jsonArray = jsonObject.getJSONArray("dataList");
                for (int j = 0; j < jsonArray.length(); j++) {
                    BookInfo bookinfo = new BookInfo();
                    JSONObject bookJson = jsonArray.getJSONObject(j);
                    int oid = bookJson.getInt("id");
                    int isContinue = bookJson.getInt("isContinue");
                    String author = bookJson.getString("authorName");
                    String bookName = bookJson.getString("bookName");
                    if (!bookJson.isNull("latestChapterName")) {
                        String latestChapterName = bookJson
                                .getString("latestChapterName");
                        bookinfo.setLastChapterName(latestChapterName);
                    }
                    if (!bookJson.isNull("shortdesc")) {
                        String shordesc = bookJson.getString("shortdesc");
                        bookinfo.setSummary(shordesc);
                    }
                    // Both spellings of the summary key are accepted. When both are present,
                    // shortDesc is read second and its value wins.
                    if (!bookJson.isNull("shortDesc")) {
                        String shordesc = bookJson.getString("shortDesc");
                        bookinfo.setSummary(shordesc);
                    }
                    String category = bookJson.getString("bookTypeName");
                    String url = bookJson.getString("url");
                    bookinfo.setBookId(oid + "");
                    bookinfo.setBookName(bookName);
                    bookinfo.setCategory(category);
                    if (!bookJson.isNull("isComplete")) {
                        int chapterstatus = bookJson.getInt("isComplete");
                        bookinfo.setIscomplete(chapterstatus);
                    }
                    if (!bookJson.isNull("chargeMode")) {
                        int chargeMode = bookJson.getInt("chargeMode");
                        bookinfo.setChargeMode(chargeMode);
                    }
                    bookinfo.setAuthor(author);
                    bookinfo.setIsContinue(isContinue);
                    bookinfo.setBookicon(url);
                    lists.add(bookinfo);
                }
                book.setRecombooks(lists);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return book;
    }

    /**
     * 图书详情返回解析
     *
     * @throws Exception
     */
    public BookInfo parseBookInfoResponse(String responseData) throws Exception {
        try {
            // Parses book details. parserHeader runs first, so "1" maps to 0, and then the book's
            // own fields are read, all required. A missing key throws to the caller.
            JSONObject jsonObject = new JSONObject(responseData);

            BookInfo bookInfo = new BookInfo();
            parserHeader(jsonObject, bookInfo);
            bookInfo.setAuthor(jsonObject.getString("author"));
            bookInfo.setCategory(jsonObject.getString("category"));
            bookInfo.setBookName(jsonObject.getString("bookname"));
            int fee = jsonObject.getInt("fee");
            bookInfo.setFree(fee);
            // iscomplete is stored twice, as bookstatus and as iscomplete, and chargeMode is
            // likewise stored as both salesmode and chargeMode. fee is stored with setFree.
            int isconplete = jsonObject.getInt("iscomplete");
            bookInfo.setBookstatus(isconplete);
            bookInfo.setIsContinue(jsonObject.getInt("iscontinue"));
            bookInfo.setIscomplete(isconplete);
            bookInfo.setSalesmode(jsonObject.getInt("chargeMode"));
            bookInfo.setChargeMode(jsonObject.getInt("chargeMode"));
            int id = jsonObject.getInt("id");
            bookInfo.setBookId(id + "");
            String imageUrl = jsonObject.getString("imageUrl");
            bookInfo.setBookicon(imageUrl);
            String briefIntroduct = jsonObject.getString("briefIntroduct");
            bookInfo.setSummary(briefIntroduct);
            long firstChapter = jsonObject.getLong("firstChapter");
            bookInfo.setFirstChapter(firstChapter + "");
            int countChapter = jsonObject.getInt("countChapter");
            // lastChapter holds the chapter count as a string, while firstChapter holds the value
            // read as a long under firstChapter.
            bookInfo.setLastChapter(countChapter + "");
            int wordCount = jsonObject.getInt("wordCount");
            bookInfo.setSize(wordCount);

            // recombooks is always given a list, which is empty when bookList is absent; every
            // field of a recommended book except shortDesc is required.
            List<BookInfo> lists = new ArrayList<BookInfo>();
            if (!jsonObject.isNull("bookList")) {
                JSONArray bookArray = jsonObject.getJSONArray("bookList");
                for (int j = 0; j < bookArray.length(); j++) {
                    JSONObject bookinfoJosn = bookArray.getJSONObject(j);
                    BookInfo recomBook = new BookInfo();
                    recomBook.setAuthor(bookinfoJosn.getString("author"));
                    recomBook.setCategory(bookinfoJosn.getString("category"));
                    recomBook.setBookName(bookinfoJosn.getString("bookName"));
                    // For recommended books, bookstatus comes from the isContinue string, while
                    // for the main book it comes from iscomplete.
                    recomBook.setBookstatus(Integer.valueOf(bookinfoJosn
                            .getString("isContinue")));
                    recomBook.setChargeMode(bookinfoJosn.getInt("chargeMode"));
                    recomBook.setIscomplete(bookinfoJosn.getInt("isComplete"));
                    recomBook.setBookId(bookinfoJosn.getInt("oid") + "");
                    recomBook.setBookicon(bookinfoJosn.getString("imgUrl"));
                    recomBook.setTagid(bookinfoJosn.getInt("tagId") + "");
                    if (!bookinfoJosn.isNull("shortDesc")) {
                        recomBook.setSummary(bookinfoJosn.getString("shortDesc"));
                    }
                    lists.add(recomBook);
                }
            }
            bookInfo.setRecombooks(lists);
            return bookInfo;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 章节内容返回解析
     *
     * @throws Exception
     */
    public Chapter parserChapterContentResponse(String responseData)
            throws Exception {
        JSONObject jsonObject;
        // Parses chapter content. id, cname, price, fee, resultCode and resultInfo are required.
        // content, balance, isCiphertext and secureKey are optional, and upId and nextId default
        // to -1 when absent.
        Chapter chapter = new Chapter();
        try {
            jsonObject = new JSONObject(responseData);
            long chaterId = jsonObject.getLong("id");
            String cname = jsonObject.getString("cname");
            if (!jsonObject.isNull("content")) {
                String content = jsonObject.getString("content");
                chapter.setContent(content);
            }
            int preId = -1;
            if (!jsonObject.isNull("upId")) {
                preId = jsonObject.getInt("upId");
            }
            int nextId = -1;
            if (!jsonObject.isNull("nextId")) {
                nextId = jsonObject.getInt("nextId");
            }
            if (!jsonObject.isNull("balance")) {
                chapter.setBalance(jsonObject.getInt("balance"));
            }

            int price = jsonObject.getInt("price");
            int fee = jsonObject.getInt("fee");
            chapter.setChapterOrder(chaterId + "");
            chapter.setChapterName(cname);
            chapter.setPreorder(preId);
            chapter.setNextorder(nextId);
            chapter.setPrice(price + "");
            chapter.setIsFree(fee);
            String resultCode = jsonObject.getString("resultCode");
            String errorString = jsonObject.getString("resultInfo");
            if (!jsonObject.isNull("isCiphertext")) {
                String isCiphertext = jsonObject.getString("isCiphertext");
                chapter.setIsCiphertext(isCiphertext);
            }
            if (!jsonObject.isNull("secureKey")) {
                String secureKey = jsonObject.getString("secureKey");
                chapter.setSecureKey(secureKey);
            }
            // Both "6" and "1" count as success and become 0. Any other code is stored as its
            // number ("3" becomes 3), and a non-numeric code throws.
            if ("6".equals(resultCode)) {
                chapter.setErrorCode(0);
                chapter.setErrorString(errorString);
            } else if ("1".equals(resultCode)) {
                chapter.setErrorCode(0);
                chapter.setErrorString(errorString);
            } else {
                chapter.setErrorCode(Integer.valueOf(resultCode));
                chapter.setErrorString(errorString);
            }
            return chapter;
        } catch (Exception e) {
            // On failure the whole raw response is logged under "devtag", and the cause is
            // rethrown wrapped in a new Exception.
            Log.i("devtag", "解析数据错误" + responseData);
            throw new Exception(e);
        }
    }

    /**
     * 当前是否登录了
     *
     * @return true 登录了
     * false 未登录
     */
    public boolean isLogin() {
        // Reads the current user from UserManager. The result is true only when a user exists and
        // its state equals USER_STATE_LOGIN, the value parseLoginResponse sets on success.
        User.UserInfo userInfo = UserManager.getUserHandler()
                .getCurrentUserInfo();
        return (userInfo != null) && (userInfo.getUserState() == ConstantUtil.USER_STATE_LOGIN);
    }

    /**
     * 章节目录南返回解析
     *
     * @throws Exception
     */
    public ChapterCatalog parserChapterCatalogsResponse(String json)
            throws Exception {
        JSONArray jsonArray;
        JSONObject jsonObject;
        // Parses a chapter catalog. parserHeader runs first, then countRow and countPage, then
        // dataList, which is required here. Each item needs seq, id, cname, fee, price, wordCount,
        // upId and nextId, whereas chapter content treats upId and nextId as optional.
        ChapterCatalog resultChapter = new ChapterCatalog();
        try {
            jsonObject = new JSONObject(json);
            parserHeader(jsonObject, resultChapter);
            int countRow = jsonObject.getInt("countRow");
            int countPage = jsonObject.getInt("countPage");
            List<ChapterCatalog> lists = new ArrayList<ChapterCatalog>();
            jsonArray = jsonObject.getJSONArray("dataList");
            for (int j = 0; j < jsonArray.length(); j++) {
                ChapterCatalog chapter = new ChapterCatalog();
                JSONObject chapterJson = jsonArray.getJSONObject(j);
                int seq = chapterJson.getInt("seq");
                long id = chapterJson.getLong("id");
                String cname = chapterJson.getString("cname");
                int fee = chapterJson.getInt("fee");
                int price = chapterJson.getInt("price");
                int wordCount = chapterJson.getInt("wordCount");
                int preId = chapterJson.getInt("upId");
                int nextId = chapterJson.getInt("nextId");

                chapter.setCid(id + "");
                chapter.setSeq(seq);
                chapter.setCname(cname);
                chapter.setIsfree(fee);
                chapter.setPrice(price + "");
                chapter.setSize(wordCount);
                chapter.setPreorder(preId);
                chapter.setNextorder(nextId);
                lists.add(chapter);
            }

            resultChapter.setCountPage(countPage);
            // countRow is stored as the chapter count, so it gives the total number of rows
            // reported by the server, not the size of this page's list.
            resultChapter.setChapterCount(countRow);
            resultChapter.setChapterList(lists);
            return resultChapter;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * 解析最大章节Seq
     */
    public MaxChapter parserMaxChapterSeq(String json) {
        // Unlike the other parsers, this one expects a top-level JSON array. Each element maps its
        // OID string to MAX_CHAPTER_SEQ, and a repeated OID keeps the later value:
        // [{"OID":"7","MAX_CHAPTER_SEQ":120}] gives {"7": 120}.
        MaxChapter maxChapter = new MaxChapter();
        Map<String, Integer> map = new HashMap<String, Integer>();
        try {
            JSONArray objectArray = new JSONArray(json);
            for (int i = 0; i < objectArray.length(); i++) {
                JSONObject object = objectArray.getJSONObject(i);
                map.put(object.getString("OID"), object.getInt("MAX_CHAPTER_SEQ"));
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, but the entries parsed before it stay in the map, so
            // a partial map is still returned.
            e.printStackTrace();
        }
        maxChapter.setMaxChapterSeqMap(map);
        // Code 0 is set only when at least one entry parsed. An empty array, or a failure on the
        // first element, leaves the code as MaxChapter had it after construction.
        if (map.size() > 0) {
            maxChapter.setErrorCode(0);
        }
        return maxChapter;
    }
}
