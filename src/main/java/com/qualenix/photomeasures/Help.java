package com.qualenix.photomeasures;

public class Help extends BaseActivity {
}
