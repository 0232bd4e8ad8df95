<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>流量红包</title></head>
<body>
<h3>流量红包</h3>
<p>
<a href="javascript:llhb.setNewActivity(1)">流量购买</a>
<a href="javascript:llhb.setNewActivity(2)">流量兑换</a>
<a href="javascript:llhb.setNewActivity(3)">牛币充值</a>
<a href="javascript:llhb.setNewActivity(4)">WiFi购买</a>
<a href="javascript:llhb.setNewActivity(5)">WiFi兑换</a>
<a href="javascript:llhb.setNewActivity(6)">每日签到</a>
<a href="javascript:llhb.setNewActivity(7)">分享红包</a>
<a href="javascript:llhb.setNewActivity(8)">登录</a>
<a href="javascript:llhb.setNewActivity(9)">红包提现</a>
<a href="javascript:llhb.setNewActivity(10)">我的试玩</a>
<a href="javascript:llhb.setNewActivity(11)">看视频赚金</a>
</p>
<p><a href="http://m.example/search.php">搜索</a></p>
</body></html>
