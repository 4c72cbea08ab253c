/*
 * Plain data holder for one in-app notice message: an ID, an Integer priority, title and body
 * text, a navigation URL with its screen title, five numbered image URL and link URL pairs, and a
 * notice date kept as a string. All fields are public and unchecked, so any may be null.
 */
package net.calmera.bookend.sdk.server.api.data;

public class AppMessage{
	
	// App用告知メッセージ
	public String	messageID;		// 告知ID
	public Integer	priority;		// 優先度
	public String	title;			// タイトル
	public String	messageText;	// メッセージ本文
	public String	navigationURL;	// 画面遷移先URL
	public String	navigationTitle;// 画面タイトル
	public String	imageURL1;		// イメージURL
	public String	linkURL1;		// リンクURL
	public String	imageURL2;		// イメージURL
	public String	linkURL2;		// リンクURL
	public String	imageURL3;		// イメージURL
	public String	linkURL3;		// リンクURL
	public String	imageURL4;		// イメージURL
	public String	linkURL4;		// リンクURL
	public String	imageURL5;		// イメージURL
	public String	linkURL5;		// リンクURL
	public String	noticeDate;		// 告知日
	
	@Override
	public String toString() {
		// String fields are wrapped in single quotes and priority is not, so a null title prints
		// as 'null' while a null priority prints as bare null.
		return "Message{" +
				"messageID='" + messageID + '\'' +
				", priority=" + priority +
				", title='" + title + '\'' +
				", messageText='" + messageText + '\'' +
				", navigationURL='" + navigationURL + '\'' +
				", navigationTitle='" + navigationTitle + '\'' +
				", imageURL1='" + imageURL1 + '\'' +
				", linkURL1='" + linkURL1 + '\'' +
				", imageURL2='" + imageURL2 + '\'' +
				", linkURL2='" + linkURL2 + '\'' +
				", imageURL3='" + imageURL3 + '\'' +
				", linkURL3='" + linkURL3 + '\'' +
				", imageURL4='" + imageURL4 + '\'' +
				", linkURL4='" + linkURL4 + '\'' +
				", imageURL5='" + imageURL5 + '\'' +
				", linkURL5='" + linkURL5 + '\'' +
				", noticeDate='" + noticeDate + '\'' +
				'}';
	}
}
