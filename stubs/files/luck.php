<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>幸运大转盘</title></head>
<body><h3>幸运大转盘</h3><p><a href="llhb://share">分享给好友</a></p></body></html>
