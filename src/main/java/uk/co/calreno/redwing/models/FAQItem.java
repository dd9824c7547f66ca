package uk.co.calreno.redwing.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQItem {
	
	private String question;
	private String answer;
	
	public FAQItem(JSONObject JSONrow) throws JSONException {
		
		question = JSONrow.getString("question");
		answer = JSONrow.getString("answer");
		
	}
	
	public String getQuestion() {
		return question;
	}
	
	public String getAnswer() {
		return answer;
	}
	
}
