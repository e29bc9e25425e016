import gate.util.Out;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

class Field
{	
	
	ArrayList Words = new ArrayList();
	String AnnotType;
	URL JapeUrl;
	String FieldName;
	
	//empty constructor
	
	Field(){}
	
	//constructor
	
	Field(String name, String annotType,String url){
		FieldName = name;
		AnnotType = annotType;
		try{
		JapeUrl = new URL(url);
		}catch(MalformedURLException e){
			Out.prln("Bad file name or location.");
		}

	}
	
	//this method sets the Annotation type. 
	//Parameter:
	//String temp: this inputs the new value of the annotation
	//
	public void AnnotType(String Temp)	{
		AnnotType = Temp;	}
	
 //this method sets the URL for the jape filter file to run,
 //resolved as a resource relative to this class.
 //Parameter:
 //String temp: resource name of the jape file
	public void JapeUrl(String Temp) {
		// getResource looks the name up relative to Field's class. A name that is not found
		// leaves JapeUrl null.
		JapeUrl = Field.class.getResource(Temp);
		Out.prln(Temp);
		Out.prln(JapeUrl);	}
	
	//this method sets the field name in the token record or column.
	//Parameter:
	//String temp: the new field name
	public void FieldName(String Temp){
		FieldName = Temp;}
}
