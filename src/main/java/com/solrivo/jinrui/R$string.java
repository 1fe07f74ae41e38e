package com.solrivo.jinrui;

public final class R$string {}
