<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>每日签到</title></head>
<body><h3>每日签到</h3><p><a href="llhb://share">分享给好友</a></p></body></html>
