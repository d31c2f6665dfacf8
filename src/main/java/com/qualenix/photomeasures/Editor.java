package com.qualenix.photomeasures;

import android.content.Intent;

import com.qualenix.utils.Point;

public class Editor extends BaseActivity
{
	public boolean editing=false;

	public void startForResult(Intent intent,int requestCode)
	{
		editing=true;
		startActivityForResult(intent,requestCode);
	}

	public void showKeyboard()
	{ }

	public void hideKeyboard()
	{ }

	public void updateAt(Point p)
	{ }

	public void showSelection()
	{ }

	public void showEditor()
	{ }

	public void close()
	{ }
}
