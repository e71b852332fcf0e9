<?xml version="1.0" encoding="UTF-8"?>
<!-- Alpha: square 0..2 x 40..42 with its centroid and bounds; Beta: a point -->
<gml:FeatureCollection xmlns:gml="http://www.opengis.net/gml" xmlns:themamap="http://www.lorvetor.fr/themamap">
  <gml:featureMember>
    <gml:DataStorageFeature>
      <themamap:dataName>NAME</themamap:dataName><themamap:dataValue>Alpha</themamap:dataValue>
      <themamap:dataName>POP</themamap:dataName><themamap:dataValue>120</themamap:dataValue>
      <themamap:themamapGeometryProperty>
        <gml:Point name="upperleft"><gml:pos>42 0</gml:pos></gml:Point>
        <gml:Point name="lowerright"><gml:pos>40 2</gml:pos></gml:Point>
        <gml:Point name="centroid"><gml:pos>41 1</gml:pos></gml:Point>
        <gml:MultiPolygon name="shape"><gml:polygonMember><gml:Polygon><gml:outerBoundaryIs><gml:LinearRing>
          <gml:coordinates>0,40 0,42 2,42 2,40 0,40</gml:coordinates>
        </gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></gml:polygonMember></gml:MultiPolygon>
      </themamap:themamapGeometryProperty>
    </gml:DataStorageFeature>
  </gml:featureMember>
  <gml:featureMember>
    <gml:DataStorageFeature>
      <themamap:dataName>NAME</themamap:dataName><themamap:dataValue>Beta</themamap:dataValue>
      <themamap:dataName>POP</themamap:dataName><themamap:dataValue>7</themamap:dataValue>
      <themamap:themamapGeometryProperty>
        <gml:Point name="shape"><gml:pos>44.5 12</gml:pos></gml:Point>
      </themamap:themamapGeometryProperty>
    </gml:DataStorageFeature>
  </gml:featureMember>
</gml:FeatureCollection>
