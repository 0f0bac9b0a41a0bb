/*
 * Checks how JsonHelper.parserWithTag turns each tag's server reply into a result object. For each
 * tag it checks which resultCode counts as success (errorCode 0), which codes pass through
 * unchanged, which become -1 with resultInfo as the error string, and which replies give null or
 * make the parser throw. Success codes differ by tag group: "1" for user and code replies, "2" for
 * binding a phone, "0" for purchases and histories. Replies are written with single quotes and
 * turned into JSON by parse.
 */
package com.fennelin.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fennelin.model.BookInfo;
import com.fennelin.model.BookPackage;
import com.fennelin.model.Chapter;
import com.fennelin.model.ChapterCatalog;
import com.fennelin.model.MaxChapter;
import com.fennelin.model.User;
import com.fennelin.net.BaseResult;
import com.fennelin.reader.domain.BuyHistroy;
import com.fennelin.reader.domain.PayHistroy;
import com.fennelin.reader.domain.UpdataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * JsonHelper.parserWithTag on each kind of answer the app receives: which resultCode becomes errorCode 0 (what
 * NetManager hands to onNetResponse), which error code the screens get, and which answers give no result (1000).
 */
@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

	/**
	 * Every single quote becomes a double quote, so no test value can itself hold a single quote.
	 * The parser is the shared JsonHelper instance.
	 */
	private static BaseResult parse(int tag, String json) throws Exception {
		return JsonHelper.getInstance().parserWithTag(tag, json.replace('\'', '"'));
	}

	/**
	 * Passes only if parsing throws an Exception. A returned result, even null, reaches fail,
	 * whose AssertionError is not an Exception and so escapes the catch.
	 */
	private static void assertThrows(int tag, String json) {
		try {
			parse(tag, json);
			fail("tag " + tag + " parsed " + json);
		} catch (Exception expected) {
		}
	}

	/** register 11, login 14, modify password 15, balance 16: "1" is success, anything else -1 with resultInfo. */
	@Test
	public void userReplies() throws Exception {
		// A null account in data comes back as an empty string, while the numeric id stays an int.
		User.RegistInfoResponse reg = (User.RegistInfoResponse) parse(11,
				"{'resultCode':'1','data':{'id':10001,'pwd':'123456','account':null,'mobile':null,'regtype':1}}");
		assertEquals(0, reg.getErrorCode());
		assertEquals(10001, reg.getId());
		assertEquals("", reg.getAccount());
		assertEquals("123456", reg.getPwd());
		// For user tags only "1" is success: resultCode "0" maps to -1, and resultInfo becomes the
		// error string.
		BaseResult regFail = parse(11, "{'resultCode':'0','resultInfo':'账号已存在'}");
		assertEquals(-1, regFail.getErrorCode());
		assertEquals("账号已存在", regFail.getErrorString());

		// The balance arrives as the string '12' and getEbi reads it as 12; the numeric id 10001
		// becomes the string user id.
		User.LoginResponse login = (User.LoginResponse) parse(14, "{'resultCode':'1','resultInfo':'登录成功','data':"
				+ "{'id':10001,'pwd':'p','account':'','mobile':'13800000000','regtype':1,'balance':'12'}}");
		assertEquals(0, login.getErrorCode());
		assertEquals("10001", login.getUserId());
		assertEquals("13800000000", login.getMobile());
		assertEquals(12, login.getEbi());
		assertEquals(-1, parse(14, "{'resultCode':'0','resultInfo':'账号或密码错误'}").getErrorCode());

		// The password change reply carries pwd and userid at the top level, not inside data.
		User.LoginResponse pwd = (User.LoginResponse) parse(15,
				"{'resultCode':'1','resultInfo':'ok','pwd':'new','userid':10001}");
		assertEquals("new", pwd.getPassword());
		assertEquals("10001", pwd.getUserId());
		assertEquals(-1, parse(15, "{'resultCode':'0','resultInfo':'原密码错误'}").getErrorCode());

		User.UserBalanceResponse balance = (User.UserBalanceResponse) parse(16,
				"{'resultCode':'1','resultInfo':'','balance':'30'}");
		assertEquals(0, balance.getErrorCode());
		assertEquals("30", balance.getBalance());
		assertEquals(-1, parse(16, "{'resultCode':'0','resultInfo':'请先登录'}").getErrorCode());
		assertThrows(14, "{'resultCode':'1','resultInfo':''}"); // no data: NetManager reports 1000
	}

	/** verification codes and password reset (17, 21, 22, 100) succeed on "1", binding a phone (18) on "2". */
	@Test
	public void codeReplies() throws Exception {
		// The same three cases hold for each of these four tags.
		for (int tag : new int[] { 17, 21, 22, 100 }) {
			assertEquals(0, parse(tag, "{'resultCode':'1','resultInfo':'验证码已发送'}").getErrorCode());
			BaseResult err = parse(tag, "{'resultCode':'0','resultInfo':'验证码错误'}");
			assertEquals(-1, err.getErrorCode());
			assertEquals("验证码错误", err.getErrorString());
			// For these tags a body that is not JSON gives null rather than throwing.
			assertNull(parse(tag, "not json"));
		}
		// Binding a phone inverts the usual rule: "2" is success and "1" is an error.
		assertEquals(0, parse(18, "{'resultCode':'2','resultInfo':''}").getErrorCode());
		assertEquals(-1, parse(18, "{'resultCode':'1','resultInfo':''}").getErrorCode());
	}

	/** book detail 1 and catalog 3: "1" or no resultCode is success, else -1; max chapter seq 30 is an array. */
	@Test
	public void bookReplies() throws Exception {
		String detail = "'id':1001,'bookname':'书','author':'作者','category':'都市','fee':20,'iscomplete':1,"
				+ "'iscontinue':0,'chargeMode':1,'imageUrl':'u','briefIntroduct':'简介','firstChapter':100101,"
				+ "'countChapter':6,'wordCount':900";
		// Recommended books from bookList come back through getRecombooks, and the numeric
		// firstChapter comes back as the string "100101".
		BookInfo book = (BookInfo) parse(1, "{" + detail + ",'bookList':[{'oid':1002,'bookName':'二','author':'a',"
				+ "'category':'c','isContinue':'1','chargeMode':0,'isComplete':0,'imgUrl':'i','tagId':57}]}");
		assertEquals(0, book.getErrorCode());
		assertEquals("100101", book.getFirstChapter());
		assertEquals("二", book.getRecombooks().get(0).getBookName());
		// With the detail fields present, code 1014 gives -1; the same code without them throws
		// instead.
		assertEquals(-1, parse(1, "{'resultCode':'1014','resultInfo':'书籍不存在'," + detail + "}").getErrorCode());
		assertThrows(1, "{'resultCode':'1014','resultInfo':'书籍不存在'}");

		// getChapterCount reads countRow (6), not the size of dataList, which here holds one
		// entry.
		ChapterCatalog catalog = (ChapterCatalog) parse(3, "{'resultCode':'1','countRow':6,'countPage':1,'dataList':"
				+ "[{'id':100101,'seq':1,'cname':'第一章','fee':0,'price':0,'wordCount':10,'upId':-1,'nextId':100102}]}");
		assertEquals(0, catalog.getErrorCode());
		assertEquals(6, catalog.getChapterCount());
		assertEquals("第一章", catalog.getChapterList().get(0).getCname());
		// Any code other than "1" is -1 here, even with a well-formed empty list.
		assertEquals(-1, parse(3, "{'resultCode':'1014','countRow':0,'countPage':0,'dataList':[]}").getErrorCode());

		// Tag 30 takes a top-level array and maps each OID to its MAX_CHAPTER_SEQ; an empty array
		// gives -1.
		MaxChapter max = (MaxChapter) parse(30, "[{'OID':'1001','MAX_CHAPTER_SEQ':6}]");
		assertEquals(0, max.getErrorCode());
		assertEquals(Integer.valueOf(6), max.getMaxChapterSeqMap().get("1001"));
		assertEquals(-1, parse(30, "[]").getErrorCode());
	}

	/** chapter 4 and confirm order 6: "1" and "6" give the chapter, other codes (1234, 1235, 1236) go to the screen. */
	@Test
	public void chapterReplies() throws Exception {
		// nextId null is expected to come back as next order -1.
		String fields = "'id':100103,'cname':'第三章','price':2,'fee':1,'upId':100102,'nextId':null,'balance':5";
		for (int tag : new int[] { 4, 6 }) {
			// resultCode "6" counts as success for both tags, just like "1".
			Chapter c = (Chapter) parse(tag, "{'resultCode':'6','resultInfo':'订购成功'," + fields
					+ ",'isCiphertext':'2','content':'正文'}");
			assertEquals(0, c.getErrorCode());
			assertEquals("正文", c.getContent());
			assertEquals("100103", c.getChapterOrder());
			assertEquals(-1, c.getNextorder());
			assertEquals("2", c.getIsCiphertext());
			assertEquals(0, parse(tag, "{'resultCode':'1','resultInfo':''," + fields + "}").getErrorCode());
			// These three codes keep their own number as errorCode instead of -1, and resultInfo
			// '2' becomes the error string.
			for (int code : new int[] { 1234, 1235, 1236 }) {
				BaseResult err = parse(tag, "{'resultCode':'" + code + "','resultInfo':'2'," + fields + "}");
				assertEquals(code, err.getErrorCode());
				assertEquals("2", err.getErrorString());
			}
			// Without the chapter fields, code 1014 throws rather than returning an error result.
			assertThrows(tag, "{'resultCode':'1014','resultInfo':'章节不存在'}");
		}
	}

	/** packages 26, buy book 27, chapter buy and account changes 29/31-34, histories 19/20: "0" is success. */
	@Test
	public void purchaseReplies() throws Exception {
		BookPackage list = (BookPackage) parse(26, "{'resultCode':'0','resultInfo':'','dataList':[{'id':10022,"
				+ "'oid':1002,'name':'4_6.zip','directory':'1002','url':'u','iscomplete':1,'packageSeq':2,'price':8,"
				+ "'chapterDes':'100204,100205,100206'}]}");
		assertEquals(0, list.getErrorCode());
		BookPackage p = list.getDataLists().get(0);
		assertEquals("从4到6章", p.getTitle());
		assertEquals(1002, p.getOid());
		assertEquals(8, p.getPrice());
		// An error code on the package list passes through as is (1014), not mapped to -1.
		assertEquals(1014, parse(26, "{'resultCode':'1014','resultInfo':'书籍不存在'}").getErrorCode());

		BookPackage buy = (BookPackage) parse(27, "{'resultCode':'0','resultInfo':'购买成功','packageData':{'id':1001,"
				+ "'oid':1001,'name':'1_6.zip','directory':'1001','url':'u','iscomplete':1,'packageSeq':1,'price':20}}");
		assertEquals(0, buy.getErrorCode());
		assertEquals("1_6.zip", buy.getName());
		// Negative codes pass through too: -456 stays -456 for the package purchase and for each
		// tag in the loop below.
		assertEquals(-456, parse(27, "{'resultCode':'-456','resultInfo':'余额不足'}").getErrorCode());

		for (int tag : new int[] { 29, 31, 32, 33, 34 }) {
			assertEquals(0, parse(tag, "{'resultCode':'0','resultInfo':'购买成功'}").getErrorCode());
			assertEquals(-456, parse(tag, "{'resultCode':'-456','resultInfo':'余额不足'}").getErrorCode());
		}

		String page = "'countPage':1,'countRow':1,'pageIndex':1,'pagesize':1";
		PayHistroy pay = (PayHistroy) parse(19, "{'resultCode':'0','resultInfo':'','dataType':1," + page
				+ ",'dataList':[{'money':10,'time':'2024-01-01 10:00:00','way':1,'userid':10001,'result':1}]}");
		assertEquals(0, pay.getErrorCode());
		assertEquals(10, pay.getDatas().get(0).getMoney());
		// With the paging fields present, code 1004 stays 1004 in the pay history result.
		assertEquals(1004, parse(19, "{'resultCode':'1004','resultInfo':'请先登录','dataType':1," + page + "}")
				.getErrorCode());
		BuyHistroy bought = (BuyHistroy) parse(20, "{'resultCode':'0','resultInfo':'','buyType':0," + page
				+ ",'dataList':[{'bookid':1001,'bookname':'书','buytype':2,'fee':0,'sumfee':4,'cpcount':2}]}");
		assertEquals(0, bought.getErrorCode());
		assertEquals(Integer.valueOf(4), bought.getLists().get(0).getSumfee());
		// The purchase history with only a code and resultInfo gives null instead of an error
		// result.
		assertNull(parse(20, "{'resultCode':'1004','resultInfo':'请先登录'}"));
	}

	/** version check 23 is XML (apkurl-<channel>), feedback 24 ignores the body, tags without a parser give null. */
	@Test
	public void otherReplies() throws Exception {
		// Tag 23 parses XML, and the apk url element's name carries the channel, here
		// apkurl-fennelin.
		UpdataInfo info = (UpdataInfo) parse(23, "<?xml version='1.0' encoding='utf-8'?><update><version>1.2</version>"
				+ "<versionCode>3</versionCode><description>新版</description>"
				+ "<apkurl-fennelin>http://books.example/apk/a.apk</apkurl-fennelin></update>");
		assertEquals(0, info.getErrorCode());
		assertEquals(3, info.getVersionCode());
		assertEquals("http://books.example/apk/a.apk", info.getApkurl());
		// A versionCode that is not a number gives null.
		assertNull(parse(23, "<update><versionCode>x</versionCode></update>"));
		// Feedback succeeds on any body, even plain text.
		assertEquals(0, parse(24, "ok").getErrorCode());
		// Tags 12, 13 and 28 give null even for a well-formed reply.
		for (int tag : new int[] { 12, 13, 28 }) {
			assertNull(parse(tag, "{'resultCode':'0','resultInfo':''}"));
		}
	}
}
